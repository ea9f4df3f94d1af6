/*
 * Handles dismissal of the overwrite prompt by setting owner.mode to NONE and releasing
 * owner.semaphore, the same release OverwriteOptionListener makes after a choice.
 */
package com.beltevia.mlwg3.fileops;

import com.beltevia.mlwg3.dialog.DialogCallback;

final class OverwriteCancelCallback implements DialogCallback {
    final FileActionManager owner;

    OverwriteCancelCallback(FileActionManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel() {
        owner.mode = OverwriteMode.NONE;
        owner.semaphore.release();
    }

    @Override
    public final void onResult(Object value) {
    }
}
