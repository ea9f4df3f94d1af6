/*
 * Bridges the device to one chosen access point off the main thread by passing the Device to
 * DriveClient.setApEnvironment. On success a completion dialog is shown, and its result reloads
 * the AP list through ConnectSuccessDialogListener; a false result shows nothing.
 */
package com.beltevia.mlwg3.settings;

import android.os.AsyncTask;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.dialog.MessageDialog;
import com.beltevia.mlwg3.discovery.Device;
import com.beltevia.mlwg3.discovery.DriveClient;

/**
 * 开启AP桥接任务
 */
final class ConnectApTask extends AsyncTask<Device, Void, Boolean> {
    final BridgingSetupFragment fragment;

    ConnectApTask(BridgingSetupFragment fragment) {
        this.fragment = fragment;
    }

    // 桥接指定AP
    private static Boolean connectAp(Device... params) {
        Boolean success = false;
        // Any exception, including one from an empty params array, leaves success false instead of
        // ending the task.
        try {
            Device accessPoint = params[0];
            success = DriveClient.getInstance().setApEnvironment(accessPoint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    @Override
    protected final Boolean doInBackground(Device... params) {
        return ConnectApTask.connectAp(params);
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // A null result is treated the same as false.
        if (result != null && result) {
            MessageDialog messageDialog = MessageDialog.createComplete(R.string
                    .succeeded_to_bridge_network, R.string.complete);
            messageDialog.setListener(new ConnectSuccessDialogListener(this));
            messageDialog.show(fragment.getFragmentManager(), "MessageDialog");
        }
    }
}
