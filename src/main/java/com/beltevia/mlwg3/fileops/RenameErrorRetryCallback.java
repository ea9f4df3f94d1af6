package com.beltevia.mlwg3.fileops;

import com.beltevia.mlwg3.dialog.DialogCallback;

/**
 * Reopens the folder-name dialog after a naming error.
 */
final class RenameErrorRetryCallback implements DialogCallback {
    final FileNameInputCallback parent;

    RenameErrorRetryCallback(FileNameInputCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onResult(Object value) {
        parent.outer.showCreateFolderDialog(parent.uri);
    }
}
