/*
 * Error-dialog callback for a folder name clash: a result reopens the create-folder dialog at the
 * parent of the rejected uri, and cancelling does nothing.
 */
package com.beltevia.mlwg3.fileops;

import com.beltevia.mlwg3.dialog.DialogCallback;
import com.beltevia.mlwg3.files.BackupSettings;

final class CreateFolderDialogListener implements DialogCallback {

    final CreateFolderTask owner;

    CreateFolderDialogListener(CreateFolderTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onResult(Object arg) {
        owner.owner.showCreateFolderDialog(BackupSettings.getParentUri(owner.uri));
    }
}//CreateFolderDialogListener
