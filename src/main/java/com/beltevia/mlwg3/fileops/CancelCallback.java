/*
 * Dialog callback whose cancel sets owner.cancelled, the flag DownloadRunnable checks to stop its
 * read loop; results are ignored.
 */
package com.beltevia.mlwg3.fileops;

import com.beltevia.mlwg3.dialog.DialogCallback;

final class CancelCallback implements DialogCallback {
    final FileActionManager owner;

    CancelCallback(FileActionManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel() {
        owner.cancelled = true;
    }

    @Override
    public final void onResult(Object value) {
    }
}
