/*
 * Takes the value a dialog returns and starts an EnableBridgeTask with it as the password for the
 * bridging setup fragment. A cancel does nothing.
 */
package com.beltevia.mlwg3.settings;

import android.os.AsyncTask;

import com.beltevia.mlwg3.dialog.DialogCallback;
import com.beltevia.mlwg3.files.FileUtils;

final class BridgingSetupStringCallback implements DialogCallback {

    final BridgingSetupFragment fragment;

    BridgingSetupStringCallback(final BridgingSetupFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onCancel() {
        // nothing to do
    }

    @Override
    public final void onResult(final Object result) {
        // The cast requires the dialog's result to be a String or null. Any other type throws
        // ClassCastException here, before any task starts.
        final String password = (String) result;

        if (FileUtils.hasHoneycomb()) {
            new EnableBridgeTask(this.fragment).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, password);
        } else {
            new EnableBridgeTask(this.fragment)
                    .execute(password);
        }
    }
}
