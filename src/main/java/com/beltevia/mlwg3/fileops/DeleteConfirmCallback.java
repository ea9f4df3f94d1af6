/*
 * Dialog callback for a delete confirmation: a result starts a DeleteFilesTask on the list
 * captured at construction, and a cancel does nothing. The result value itself is never read.
 */
package com.beltevia.mlwg3.fileops;

import android.os.AsyncTask;

import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.dialog.DialogCallback;

import java.util.List;

/**
 * Runs a delete of the captured items once the user confirms.
 */
final class DeleteConfirmCallback implements DialogCallback {
    final FileActionManager outer;
    /**
     * Raw List that is passed unchanged as the task's only parameter; this callback holds a
     * reference to the caller's list, not a copy.
     */
    final List items;

    DeleteConfirmCallback(FileActionManager outer, List items) {
        this.outer = outer;
        this.items = items;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onResult(Object value) {
        if (FileUtils.hasHoneycomb()) {
            DeleteFilesTask task = new DeleteFilesTask(outer, (byte) 0);
            // Same Honeycomb split as the other callbacks; the list is passed as the single task
            // parameter.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new List[] {items});
        } else {
            DeleteFilesTask task = new DeleteFilesTask(outer, (byte) 0);
            task.execute(new List[] {items});
        }
    }
}
