/*
 * Turns WAN sharing on in the background, with an optional password, and waits two seconds. Then,
 * on the main thread, it marks sharing on, sets the switch to match and reloads the AP list.
 */
package com.beltevia.mlwg3.settings;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.beltevia.mlwg3.discovery.DriveClient;

/**
 * 打开网络共享的异步任务
 */
final class EnableBridgeTask extends AsyncTask<Object, Void, Boolean> {
    final BridgingSetupFragment fragment;

    EnableBridgeTask(BridgingSetupFragment bridgingSetupFragment) {
        fragment = bridgingSetupFragment;
    }

    private static Boolean enableBridge(String... params) {
        // The caller must pass the password, a String or null, as params[0].
        String password = params[0];
        DriveClient client = DriveClient.getInstance();
        client.setWanPassEnabled(true);
        // TextUtils.isEmpty covers both null and "": in either case an empty password is sent and
        // security is off, while "abc" sends password "abc" with security on.
        if (TextUtils.isEmpty(password)) {
            client.setWanPassword("");
            client.setWanPassSecurity(false);
        } else {
            client.setWanPassword(password);
            client.setWanPassSecurity(true);
        }
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected final Boolean doInBackground(Object... params) {
        // execute is given the password as its one argument.
        return enableBridge((String) params[0]);
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // The null result is not read, so the switch shows sharing on without checking what
        // DriveClient did.
        super.onPostExecute(result);
        // 设置共享开关为true
        fragment.shareEnabled = true;
        fragment.wanSwitch.setEnabled(false);
        fragment.wanSwitch.setChecked(fragment.shareEnabled);
        fragment.wanSwitch.setEnabled(true);

        BridgingSetupFragment.reloadApList(fragment);
    }
}
