/*
 * Listener for the reconnect message that ForgetApTask shows; it reaches the fragment through the
 * task's field and passes it to the static reloadApList.
 */
package com.beltevia.mlwg3.settings;

import com.beltevia.mlwg3.dialog.DialogCallback;

/**
 * 用户确认对话框后重新加载AP列表
 */
final class ForgetApDialogListener implements DialogCallback {
    final ForgetApTask task;

    ForgetApDialogListener(ForgetApTask forgetApTask) {
        task = forgetApTask;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onResult(Object result) {
        // The list reloads only after the reconnect prompt returns a result. onCancel does
        // nothing.
        BridgingSetupFragment.reloadApList(task.fragment);
    }
}
