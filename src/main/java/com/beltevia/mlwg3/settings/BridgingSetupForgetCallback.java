/*
 * Confirmation callback for forgetting a saved access point. A result starts a ForgetApTask for
 * the Device captured at construction, and that task then either prompts for a reconnect or
 * rebuilds the views. A cancel does nothing.
 */
package com.beltevia.mlwg3.settings;

import android.os.AsyncTask;

import com.beltevia.mlwg3.dialog.DialogCallback;
import com.beltevia.mlwg3.discovery.Device;
import com.beltevia.mlwg3.files.FileUtils;

final class BridgingSetupForgetCallback implements DialogCallback {

    final BridgingSetupFragment fragment;
    /**
     * Passed as the task's only parameter; ForgetApTask reads its ssid and online flag.
     */
    final Device accessPoint;

    BridgingSetupForgetCallback(final BridgingSetupFragment f, final Device device) {
        this.fragment = f;
        this.accessPoint = device;
    }

    @Override
    public final void onCancel() {
        // nothing to do
    }

    /**
     * Ignores the dialog result and forgets the Device given at construction. The
     * thread pool is used from Honeycomb on.
     */
    @Override
    public final void onResult(final Object result) {
        if (FileUtils.hasHoneycomb()) {
            new ForgetApTask(this.fragment).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, this.accessPoint);
        } else {
            new ForgetApTask(this.fragment).execute(this.accessPoint);
        }
    }
}
