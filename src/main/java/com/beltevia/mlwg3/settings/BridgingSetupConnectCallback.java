/*
 * Dialog callback that, on a result, starts a ConnectApTask for the chosen access point; a cancel
 * does nothing. A new task is built on each call, because an AsyncTask can run only once.
 */
package com.beltevia.mlwg3.settings;

import android.os.AsyncTask;

import com.beltevia.mlwg3.dialog.DialogCallback;
import com.beltevia.mlwg3.discovery.Device;
import com.beltevia.mlwg3.files.FileUtils;

final class BridgingSetupConnectCallback implements DialogCallback {

    /**
     * The fragment handed to each ConnectApTask; this callback does nothing else with it.
     */
    final BridgingSetupFragment fragment;

    BridgingSetupConnectCallback(final BridgingSetupFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onCancel() {
        // nothing to do
    }

    @Override
    public final void onResult(final Object result) {
        // The result must be a Device; any other type throws ClassCastException here. The executor
        // choice by platform version matches the other bridging callbacks.
        final Device accessPoint = (Device) result;

        if (FileUtils.hasHoneycomb()) {
            new ConnectApTask(this.fragment).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, accessPoint);
        } else {
            new ConnectApTask(this.fragment).execute(accessPoint);
        }
    }
}
