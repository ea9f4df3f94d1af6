/*
 * Uploads a firmware image from local storage to the drive's first share over SMB, then asks the
 * drive to reboot and shows a timed progress bar while it restarts. doInBackground lists the share
 * host, deletes any old target, copies the local "fw" file in chunks and publishes (message id,
 * fraction) pairs, which onProgressUpdate shows on the UpgradeView. onPostExecute removes that
 * view and shows an error or completion dialog, with errorCode choosing the error text.
 */
package com.beltevia.mlwg3.settings;

import android.net.Uri;
import android.os.AsyncTask;

import com.app.net.SmbConnection;
import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.dialog.MessageDialog;
import com.beltevia.mlwg3.discovery.DriveClient;
import com.beltevia.mlwg3.fileops.CredentialAwareFactory;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileEntry;
import com.beltevia.mlwg3.files.NetworkConfig;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

final class FirmwareUploadTask extends AsyncTask<String, List<?>, Boolean> {

    final UpgradeView view;

    /**
     * Set only on two failure paths: 100 when the share listing is empty, 101 when fewer bytes
     * were sent than the file holds. It stays 0 when an exception ends the run.
     */
    int errorCode = 0;

    private FirmwareUploadTask(final UpgradeView v) {
        this.view = v;
    }

    FirmwareUploadTask(final UpgradeView v, final byte unused) {
        this(v);
    }

    @Override
    protected final Boolean doInBackground(final String... params) {
        return uploadFirmware(params);
    }

    private Boolean uploadFirmware(final String... params) {
        boolean result = false;

        // params[0] names the target file on the share. The local source is always "fw" under the
        // storage root, whatever this name is.
        final String fileName = params[0];

        // The matching keepAwake(false) sits after the catch, so it also runs when an Exception
        // ends the upload.
        BackupSettings.keepAwake(true);

        try {
            SmbConnection connection = new SmbConnection();

            final List<Object> files = new ArrayList<Object>();

            final BackupSettings settings = BackupSettings.getInstance();

            final NetworkConfig network = settings.getNetwork();

            // network.getShareHost() is used as the host part of the share URI. If network is null, the
            // resulting exception leaves errorCode 0.
            final String uri = "cifs://" + network.getShareHost() + "/";

            // The listing fills files. An empty list leads to errorCode 100.
            connection.listUri(Uri.parse(uri), files, false);

            connection.close();

            if (files.size() > 0) {
                final List<FileEntry> hosts = CredentialAwareFactory
                        .toItemList(files);

                // Only the first listed entry is used as the target folder, even when the host
                // lists several.
                final Uri hostUri = BackupSettings.resolveEntryUri(
                        Uri.parse(uri), hosts.get(0));

                final Uri targetUri = BackupSettings.resolveUri(hostUri,
                        fileName);

                // An existing target entry is removed on its own connection before a fresh
                // connection opens it for writing.
                connection = new SmbConnection();

                connection.deleteEntry(targetUri);

                connection.close();

                BackupSettings.getInstance();
                final String storageRoot = BackupSettings.getStorageRoot();

                final Uri fw = BackupSettings.resolveUri(Uri.fromFile(new File(
                        storageRoot)), "fw");

                // If this file is missing, the FileInputStream below throws, and the run ends with
                // result false and errorCode 0.
                final File file = new File(fw.getPath());

                final long fileSize = file.length();

                connection = new SmbConnection();

                // If the target cannot be opened, no error code is set and result stays false, so
                // the generic failure message shows.
                final boolean opened = connection.openFile(targetUri,
                        null, true);

                if (opened) {
                    // Each pass sends at most min(60 KB, bytes left). For example, a 150 KB file
                    // goes as 60, 60 and 30 KB.
                    final byte[] buffer = new byte[60 * 1024];

                    final FileInputStream fis = new FileInputStream(file);

                    long uploadedSize = 0;
                    double publishedFraction = 0.0;

                    while (uploadedSize < fileSize) {
                        long length = buffer.length;

                        if (fileSize - uploadedSize < buffer.length) {
                            length = fileSize - uploadedSize;
                        }

                        final long readSize = fis.read(buffer, 0, (int) length);

                        final long writeSize = connection.writeFile(buffer,
                                (int) readSize);

                        // A negative write result stops the loop early. uploadedSize then stays
                        // below fileSize, which gives errorCode 101.
                        if (writeSize < 0) {
                            break;
                        }

                        uploadedSize += readSize;

                        final double fraction = (double) uploadedSize
                                / (double) fileSize;

                        // A fraction is published only after it grows by more than 0.001 past the
                        // last one published. This limits updates to about a thousand per upload.
                        if (fraction > publishedFraction + 0.001) {
                            final List<Object> data = new ArrayList<Object>();

                            final int messageId = R.string.uploading_firmware;

                            data.add(messageId);
                            data.add(fraction);

                            publishProgress(data);

                            publishedFraction = fraction;
                        }
                    }

                    fis.close();

                    connection.close();

                    if (uploadedSize == fileSize) {
                        final DriveClient client = DriveClient.getInstance();

                        client.reboot();

                        // After the reboot request, 100 steps of 2.4 seconds fill the bar from
                        // 0.01 to 1.0 over about 240 seconds. The drive is not checked during this
                        // wait.
                        for (int i = 0; i < 100; i++) {
                            final List<Object> data = new ArrayList<Object>();

                            final int messageId = R.string.reboot_to_upgrade;

                            data.add(messageId);
                            data.add((i + 1) / 100.0);

                            publishProgress(data);

                            Thread.sleep(100 * 24);
                        }

                        result = true;
                    } else {
                        this.errorCode = 101;
                        result = false;
                    }
                }

                connection.close();
            } else {
                this.errorCode = 100;
                result = false;
            }
        } catch (final Exception ignore) {
        }

        BackupSettings.keepAwake(false);

        return result;
    }

    @Override
    protected final void onProgressUpdate(final List<?>... progress) {
        super.onProgressUpdate(progress);

        final int textId = (Integer) progress[0].get(0);

        final double portion = (Double) progress[0].get(1);

        this.view.statusView.setText(textId);
        // The fraction is scaled by 10000, so 0.4567 becomes 4567. The bar reads full at 1.0 only
        // if its maximum is 10000.
        this.view.progressBar.setProgress((int) (portion * 10000));
    }

    @Override
    protected final void onPostExecute(final Boolean result) {
        super.onPostExecute(result);

        UpgradeView.removeFromParent(this.view);

        if (!result) {
            int messageId = R.string.failed_to_upload_firmware;

            // Only code 100 has its own message. Code 101 and exceptions share the generic upload
            // failure text.
            if (this.errorCode == 100) {
                messageId = R.string.no_usb_sd_inserted;
            }

            final int titleId = R.string.error;

            final MessageDialog dialog = MessageDialog.createError(messageId,
                    titleId);

            dialog.show(this.view.fragmentManager, "MessageDialog");
        } else {
            final int messageId = R.string.please_reconnect_to_mlw;
            final int titleId = R.string.complete;

            final MessageDialog dialog = MessageDialog.createComplete(messageId,
                    titleId);

            dialog.show(this.view.fragmentManager, "MessageDialog");
        }
    }
}
