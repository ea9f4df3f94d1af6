/*
 * Background task that removes one access point's SSID through the DriveClient singleton, then on
 * the UI thread either shows a reconnect message or rebuilds the fragment's views. doInBackground
 * passes the Device's online flag to onPostExecute as the result. When the message is shown, its
 * ForgetApDialogListener reloads the list after the user answers.
 */
package com.beltevia.mlwg3.settings;

import android.os.AsyncTask;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.dialog.MessageDialog;
import com.beltevia.mlwg3.discovery.Device;
import com.beltevia.mlwg3.discovery.DriveClient;

/**
 * 移除已保存AP的任务
 */
final class ForgetApTask extends AsyncTask<Device, Void, Boolean> {
    /**
     * Read here in onPostExecute and also by ForgetApDialogListener through this task.
     */
    final BridgingSetupFragment fragment;

    ForgetApTask(BridgingSetupFragment bridgingSetupFragment) {
        fragment = bridgingSetupFragment;
    }

    @Override
    protected final Boolean doInBackground(Device... params) {
        // Only params[0] is used. Its SSID is the one removed.
        Device accessPoint = params[0];
        // 移除该AP的SSID
        DriveClient.getInstance().removeMultipleSsid(accessPoint.ssid);
        // Whether the removed AP was online decides below between a reconnect prompt and a plain
        // refresh.
        return accessPoint.online;
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // 移除的是当前在线的AP时，提示重新连接
        if (result) {
            // 显示请重新连接网络
            MessageDialog messageDialog = MessageDialog.createComplete(R.string.please_reconnect_to_mlw
                    , R.string.complete);
            // The listener keeps this task so it can reach the fragment once the message is
            // answered.
            messageDialog.setListener(new ForgetApDialogListener(this));
            messageDialog.show(fragment.getFragmentManager(), "MessageDialog");
        } else {
            // Removing an offline AP rebuilds the views without any dialog.
            fragment.initViews();
        }
    }
}
