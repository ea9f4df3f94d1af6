/*
 * Reaches the FileActionManager and the folder uri through the FileNameInputCallback it was built
 * with, so any result returns the user to the create-folder dialog on that same uri; a cancel does
 * nothing.
 */
package com.beltevia.mlwg3.fileops;

import com.beltevia.mlwg3.dialog.DialogCallback;

/**
 * Reopens the folder-name dialog after a naming error.
 */
final class FileNameInputErrorCallback implements DialogCallback {
    final FileNameInputCallback parent;

    FileNameInputErrorCallback(FileNameInputCallback parent) {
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
