/*
 * Second step of the firmware flow. It streams the image at firmwareUrl into a file under the
 * storage root and checks the file's MD5 against firmwareMd5, set by CheckFirmwareUpdateTask. Only
 * on a match does it ask the activity for the upgrade dialog.
 */
package com.beltevia.mlwg3;

import android.net.Uri;
import android.os.AsyncTask;

import com.beltevia.mlwg3.files.BackupSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the image named by firmwareUrl to <storage root>/fw and offers the upgrade when its
 * MD5 is firmwareMd5; a failed or corrupt download is deleted and nothing is offered.
 */
final class DownloadFirmwareTask extends AsyncTask<Void, Void, Boolean> {
    final MainActivity activity;

    DownloadFirmwareTask(MainActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        // The file is resolved before the try, so the delete at the end can reach it on every
        // failure path.
        File file = new File(BackupSettings.resolveUri(Uri.fromFile(new File(BackupSettings.getStorageRoot())), "fw").getPath());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(activity.firmwareUrl).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[65536];
            // Copies in 64 KiB chunks until read reports end of stream with -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            connection.disconnect();
            // equalsIgnoreCase accepts the hex digest in either letter case.
            if (MainActivity.computeMd5(file).equalsIgnoreCase(activity.firmwareMd5)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a digest mismatch or on any exception, so a partial or wrong image is not
        // left in place.
        file.delete();
        return false;
    }

    @Override
    protected final void onPostExecute(Boolean verified) {
        if (verified) {
            activity.showUpgradeDialog();
        }
    }
}
