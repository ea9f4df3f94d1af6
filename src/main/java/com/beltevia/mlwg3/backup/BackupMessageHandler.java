/*
 * Passes task updates posted by BackupManager.postMessage to every registered listener on the
 * handler's thread. Codes 256, 257 and 258 map to updateProgress, onTaskFinished and
 * onTaskStarted, and any other code is dropped.
 */
package com.beltevia.mlwg3.backup;

import android.os.Handler;
import android.os.Message;

final class BackupMessageHandler extends Handler {
    final BackupManager manager;

    BackupMessageHandler(BackupManager manager) {
        this.manager = manager;
    }

    @Override public final void handleMessage(Message message) {
        if (message.what == 257 ||
                message.what == 256 ||
                message.what == 258) {
            int mediaType = message.arg1 & 0xf;
            // A restore needs all four 0xf0 bits set: arg1 0x13 gives media type 3 and restore
            // false, because 0x10 is not 0xf0.
            boolean restore = ((message.arg1 & 0xf0) == 0xf0);
            synchronized (BackupManager.instance) {
                for (BackupListener backupListener : manager.listeners) {
                    if (message.what == 258) backupListener.onTaskStarted();
                    if (message.what == 257) backupListener.onTaskFinished(mediaType, restore);
                    if (message.what == 256) backupListener.updateProgress(mediaType, restore, (String) message.obj, message.arg2);
                }
            }
        }
    }
}
