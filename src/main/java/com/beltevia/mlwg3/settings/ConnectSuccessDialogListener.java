package com.beltevia.mlwg3.settings;

import com.beltevia.mlwg3.dialog.DialogCallback;

/**
 * 连接成功对话框点击事件
 */
final class ConnectSuccessDialogListener implements DialogCallback {
    final ConnectApTask task;

    ConnectSuccessDialogListener(ConnectApTask connectApTask) {
        this.task = connectApTask;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onResult(Object result) {
        // Reloads the list only after the success dialog returns a result. onCancel does nothing.
        BridgingSetupFragment.reloadApList(task.fragment);
    }
}
