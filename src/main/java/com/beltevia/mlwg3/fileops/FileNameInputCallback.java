/*
 * Handles the text entered in a new-folder name dialog for the directory uri. An empty or invalid
 * name opens an information dialog whose listener is a FileNameInputErrorCallback; an accepted
 * name is resolved against uri and handed to a CreateFolderTask.
 */
package com.beltevia.mlwg3.fileops;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.dialog.DialogCallback;
import com.beltevia.mlwg3.dialog.MessageDialog;

final class FileNameInputCallback implements DialogCallback {
    final FileActionManager outer;
    final Uri uri;

    FileNameInputCallback(FileActionManager outer, Uri uri) {
        this.outer = outer;
        this.uri = uri;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onResult(Object value) {
        String name = (String) value;
        String errorMsg = null;
        if (TextUtils.isEmpty(name)) {
            errorMsg = BackupSettings.getString(R.string.file_name_is_empty);
        }
        // This check runs after the empty check, so for a name failing both, the invalid-name
        // message is the one shown.
        if (!FileActionManager.isValidFileName(name)) {
            errorMsg = BackupSettings.getString(R.string.file_name_is_invalid);
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            MessageDialog dialog = MessageDialog.createInfo(R.string.file_name_is_empty, R.string.information);
            dialog.message = errorMsg;
            dialog.setListener(new FileNameInputErrorCallback(this));
            dialog.show(outer.fragmentManager, "MessageDialogEmpty");
            return;
        }
        // When FileUtils.hasHoneycomb() is true the task goes to AsyncTask.THREAD_POOL_EXECUTOR,
        // running alongside other tasks instead of queueing on the default serial executor.
        if (FileUtils.hasHoneycomb()) {
            CreateFolderTask task = new CreateFolderTask(outer, (byte) 0);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Uri[] {BackupSettings.resolveUri(uri, name)});
        } else {
            CreateFolderTask task = new CreateFolderTask(outer, (byte) 0);
            task.execute(new Uri[] {BackupSettings.resolveUri(uri, name)});
        }
    }
}
