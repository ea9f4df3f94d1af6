/*
 * Runs transfer events on the handler's thread, switching on message.what. 200 and 100 forward
 * item and list changes to FileActionManager.getInstance(); 500 and 800 show a disk-full error;
 * 700 asks how to treat an existing item; 1000 to 1002 come from DownloadRunnable as progress,
 * failure and success. Both 1001 and 1002 dismiss the progress dialog and call finishTransfer, and
 * 1002 then opens the downloaded cache copy.
 */
package com.beltevia.mlwg3.fileops;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.dialog.MessageDialog;
import com.beltevia.mlwg3.dialog.OptionDialog;
import com.beltevia.mlwg3.dialog.OptionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class TransferMessageHandler extends Handler {
    final FileActionManager owner;

    TransferMessageHandler(FileActionManager owner) {
        this.owner = owner;
    }

    private static void showDiskFullDialog() {
        MessageDialog dialog = MessageDialog.createError(R.string.disk_has_not_enough_space, R.string.error);
        // It uses the current activity's fragment manager, not the owner's.
        dialog.show(BackupSettings.getApp().getCurrentActivity().getSupportFragmentManager(), "DiskFull.Dialog");
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 200:
                // For 200, message.obj must be a TransferState or the cast throws.
                TransferState state = (TransferState) message.obj;
                FileActionManager.getInstance().notifyItemChanged(state);
                break;
            case 800:
            case 500:
                showDiskFullDialog();
                break;
            case 100:
                FileActionManager.getInstance().notifyListChanged();
                break;
            case 600:
                if (FileActionManager.getInstance().transferCallback != null) {
                    FileActionManager.getInstance();
                    Object result = message.obj;
                }
                break;
            case 700:
                // For 700, message.obj must be the Uri of the existing item; its last path segment
                // fills the overwrite_existing_item format string.
                Uri uri = (Uri) message.obj;
                uri.toString().endsWith("/");
                String name = uri.getLastPathSegment();
                String scheme = uri.getScheme();
                String formatted = String.format(BackupSettings.getString(R.string.overwrite_existing_item), name);
                OverwriteOptionListener listener = new OverwriteOptionListener(owner);
                List items = new ArrayList();
                // Option ids 1 to 4 are decoded by OverwriteOptionListener into OVERWRITE_ONE,
                // OVERWRITE_ALL, SKIP_ONE and SKIP_ALL; dismissing goes to
                // OverwriteCancelCallback, and either path releases owner.semaphore.
                items.add(new OptionItem(1, BackupSettings.getString(R.string.overwrite_one), false, listener));
                items.add(new OptionItem(2, BackupSettings.getString(R.string.overwrite_all), false, listener));
                items.add(new OptionItem(3, BackupSettings.getString(R.string.skip_one), false, listener));
                items.add(new OptionItem(4, BackupSettings.getString(R.string.skip_all), false, listener));
                OptionDialog dialog = new OptionDialog();
                dialog.iconRes = R.drawable.icon_warning;
                dialog.message = formatted;
                dialog.setItems(items);
                dialog.setListener(new OverwriteCancelCallback(owner));
                dialog.show(BackupSettings.getApp().getCurrentActivity().getSupportFragmentManager(), "Overwrite.Dialog");
                break;
            case 1000:
                if (owner.progressDialog != null && owner.progressDialog.progressBar != null) {
                    // arg1 is progress in hundredths of a percent, as computed by
                    // DownloadRunnable.
                    owner.progressDialog.progressBar.setProgress(message.arg1);
                }
                break;
            case 1001:
                if (owner.progressDialog != null) {
                    owner.progressDialog.dismiss();
                }
                owner.finishTransfer();
                break;
            case 1002:
                if (owner.progressDialog != null) {
                    owner.progressDialog.dismiss();
                }
                owner.finishTransfer();
                BackupSettings.getInstance();
                // Built exactly as DownloadRunnable built its destination, so this is the file
                // just written.
                String cacheFile = BackupSettings.getAppCachePath() + owner.targetUri.getLastPathSegment();
                File file = new File(cacheFile);
                Uri localUri = Uri.fromFile(file);
                owner.openFile(localUri);
                break;
        }
    }
}
