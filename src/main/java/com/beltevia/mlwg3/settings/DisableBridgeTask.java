/*
 * Turns WAN sharing off through DriveClient in the background and waits two seconds. Then, on the
 * main thread, it marks sharing off, sets the switch to match and reloads the AP list.
 */
package com.beltevia.mlwg3.settings;

import android.os.AsyncTask;

import com.beltevia.mlwg3.discovery.Device;
import com.beltevia.mlwg3.discovery.DriveClient;

/**
 * 关闭网络共享任务
 */
final class DisableBridgeTask extends AsyncTask<Void, Void, Boolean> {
    final BridgingSetupFragment fragment;

    DisableBridgeTask(BridgingSetupFragment bridgingSetupFragment) {
        fragment = bridgingSetupFragment;
    }

    private static Boolean disableBridge() {
        DriveClient.getInstance().setWanPassEnabled(false);
        try {
            // An interrupted sleep is only logged, so the task still returns and onPostExecute
            // still runs.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        return disableBridge();
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // The result is always null and is not read, so the switch is set to off without checking
        // what DriveClient did.
        super.onPostExecute(result);
        // 重置共享开关为false
        fragment.shareEnabled = false;
        fragment.wanSwitch.setEnabled(false);
        fragment.wanSwitch.setChecked(fragment.shareEnabled);
        fragment.wanSwitch.setEnabled(true);

        BridgingSetupFragment.reloadApList(fragment);
    }
}
