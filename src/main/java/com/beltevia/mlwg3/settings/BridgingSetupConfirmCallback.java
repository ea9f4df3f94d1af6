/*
 * Dialog callback that starts a DisableBridgeTask for the bridging setup fragment when the dialog
 * returns a result. The result value is not read, and a cancel does nothing.
 */
package com.beltevia.mlwg3.settings;

import android.os.AsyncTask;

import com.beltevia.mlwg3.dialog.DialogCallback;
import com.beltevia.mlwg3.files.FileUtils;

final class BridgingSetupConfirmCallback implements DialogCallback {

    final BridgingSetupFragment fragment;

    BridgingSetupConfirmCallback(final BridgingSetupFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onCancel() {
        // nothing to do
    }

    @Override
    public final void onResult(final Object result) {
        // When hasHoneycomb is true the task runs on the thread pool executor. Otherwise plain
        // execute is used, because executeOnExecutor exists only from API level 11.
        if (FileUtils.hasHoneycomb()) {
            new DisableBridgeTask(this.fragment).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            new DisableBridgeTask(this.fragment)
                    .execute(new Void[0]);
        }
    }
}
