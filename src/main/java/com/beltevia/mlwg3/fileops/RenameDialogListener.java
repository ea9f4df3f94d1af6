/*
 * Error-dialog callback for a failed rename: a result reopens the rename dialog on the same uri,
 * and cancelling does nothing.
 */
package com.beltevia.mlwg3.fileops;

import com.beltevia.mlwg3.dialog.DialogCallback;

final class RenameDialogListener implements DialogCallback {

    final RenameTask owner;

    RenameDialogListener(RenameTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onResult(Object arg) {
        owner.owner.showRenameDialog(owner.uri);
    }
}//RenameDialogListener
