/*
 * Downloads owner.targetUri over an SMB connection into the app cache directory, under the URI's
 * last path segment, while the keep-awake setting is on. It reports to owner.handler with message
 * 1000 for progress, 1002 when every expected byte arrived without cancellation, and 1001 on
 * failure, deleting the partial cache file. owner.cancelled, set from another thread, stops the
 * copy between chunks.
 */
package com.beltevia.mlwg3.fileops;

import android.os.Message;

import com.app.net.StatusFlags;
import com.app.net.SmbConnection;
import com.beltevia.mlwg3.files.BackupSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class DownloadRunnable implements Runnable {
    final FileActionManager owner;

    DownloadRunnable(FileActionManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BackupSettings.keepAwake(true);
        try {
            BackupSettings.getInstance();
            String cacheDir = BackupSettings.getAppCachePath();
            File cachePath = new File(cacheDir);
            if (!cachePath.exists()) {
                cachePath.mkdirs();
            }
            // The segment is appended to cacheDir with no separator added; TransferMessageHandler
            // rebuilds this same string to open the file after message 1002.
            String dstPath = cacheDir + owner.targetUri.getLastPathSegment();
            File dstFile = new File(dstPath);
            if (dstFile.exists()) {
                dstFile.delete();
            }
            dstFile.createNewFile();
            SmbConnection smb = new SmbConnection();
            StatusFlags status = new StatusFlags();
            boolean ok = smb.openFile(owner.targetUri, status, false);
            if (!ok) {
                // The empty cache file would be opened as the file next time, so it goes too.
                dstFile.delete();
                owner.handler.sendEmptyMessage(1001);
                // The early return skips the final keepAwake(false), so it is called here.
                BackupSettings.keepAwake(false);
                return;
            }
            FileOutputStream stream = new FileOutputStream(dstFile);
            long actual = 0L;
            // status.timestamp, filled by openFile, is used as the byte count to copy; if it is 0
            // the loop never runs and the download counts as complete.
            long total = status.timestamp;
            byte[] buffer = new byte[0xF000];
            int lastPercent = 0;
            while (!owner.cancelled && actual < total) {
                long chunk = total - actual;
                // Each read is capped at 0xF000 (61440) bytes, the buffer size, so the int cast
                // never exceeds the array.
                if (chunk > 0xF000L) chunk = 61440L;
                long read = smb.readFile(buffer, 0, (int) chunk);
                if (read < 0L) break;
                // A failed write ends the loop short, so the partial file is deleted below.
                try {
                    stream.write(buffer, 0, (int) read);
                } catch (IOException e) {
                    break;
                }
                actual += read;
                if (total > 0L) {
                    // Progress is reported in hundredths of a percent.
                    int percent = (int) ((double) actual / (double) total * 10000.0);
                    if (percent > lastPercent) {
                        Message msg = Message.obtain();
                        msg.what = 1000;
                        msg.arg1 = percent;
                        owner.handler.sendMessage(msg);
                    }
                    lastPercent = percent;
                }
            }
            stream.close();
            smb.close();
            if (!owner.cancelled && actual == total) {
                owner.handler.sendEmptyMessage(1002);
            } else {
                dstFile.delete();
                owner.handler.sendEmptyMessage(1001);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            owner.handler.sendEmptyMessage(1001);
        }
        BackupSettings.keepAwake(false);
    }
}
