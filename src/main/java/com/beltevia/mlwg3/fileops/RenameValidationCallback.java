/*
 * Validates the name typed in the rename dialog for uri and either shows an information dialog,
 * whose confirmation reopens the rename dialog through RenameErrorCallback, or starts a RenameTask
 * with the new name.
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

final class RenameValidationCallback implements DialogCallback {
    final FileActionManager outer;
    final Uri uri;

    RenameValidationCallback(FileActionManager outer, Uri uri) {
        this.outer = outer;
        this.uri = uri;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onResult(Object value) {
        String newName = (String) value;
        String oldName = uri.getLastPathSegment();
        String errorMsg = null;
        // The comparison ignores case, so renaming "Photo.JPG" to "photo.jpg" is rejected as the
        // same name.
        if (TextUtils.equals(newName.toLowerCase(), oldName.toLowerCase())) {
            errorMsg = BackupSettings.getString(R.string.please_use_a_different_name);
        }
        // Checks run in order and each overwrites errorMsg, so the last failing one wins: an empty
        // name reports empty rather than same-name, and an invalid-name result overrides both
        // earlier messages.
        if (TextUtils.isEmpty(newName)) {
            errorMsg = BackupSettings.getString(R.string.new_name_could_not_be_empty);
        }
        boolean isValid = FileActionManager.isValidFileName(newName);
        if (!isValid) {
            errorMsg = BackupSettings.getString(R.string.file_name_is_invalid);
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            MessageDialog dialog = MessageDialog.createInfo(errorMsg, BackupSettings.getString(R.string.information));
            dialog.setListener(new RenameErrorCallback(this));
            dialog.show(outer.fragmentManager, "MessageDialogEmpty");
        } else if (FileUtils.hasHoneycomb()) {
            RenameTask task = new RenameTask(outer, uri);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { newName });
        } else {
            RenameTask task = new RenameTask(outer, uri);
            task.execute(new String[] { newName });
        }
    }
}
