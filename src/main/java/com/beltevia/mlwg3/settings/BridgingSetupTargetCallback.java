package com.beltevia.mlwg3.settings;

import android.os.AsyncTask;

import com.beltevia.mlwg3.dialog.DialogCallback;
import com.beltevia.mlwg3.discovery.Device;
import com.beltevia.mlwg3.files.FileUtils;

final class BridgingSetupTargetCallback implements DialogCallback {

    final BridgingSetupFragment fragment;
    final Device account;

    BridgingSetupTargetCallback(final BridgingSetupFragment f, final Device device) {
        this.fragment = f;
        this.account = device;
    }

    @Override
    public final void onCancel() {
        // nothing to do
    }

    /**
     * Ignores the dialog result and applies the name for the Device given at construction. The
     * thread pool is used from Honeycomb on.
     */
    @Override
    public final void onResult(final Object result) {
        if (FileUtils.hasHoneycomb()) {
            new ApplyApNameTask(this.fragment).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, this.account);
        } else {
            new ApplyApNameTask(this.fragment).execute(this.account);
        }
    }
}
