/*
 * Listener for the rename error message: confirming it reopens the rename dialog for the same uri;
 * cancelling does nothing.
 */
package com.beltevia.mlwg3.fileops;

import com.beltevia.mlwg3.dialog.DialogCallback;

final class RenameErrorCallback implements DialogCallback {
    final RenameValidationCallback parent;

    RenameErrorCallback(RenameValidationCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onResult(Object value) {
        parent.outer.showRenameDialog(parent.uri);
    }
}
