package com.beltevia.mlwg3.settings;

import com.beltevia.mlwg3.dialog.DialogCallback;

/**
 * 用户确认对话框后重新加载AP列表
 */
final class ApplyApNameDialogListener implements DialogCallback {
    final ApplyApNameTask task;

    ApplyApNameDialogListener(ApplyApNameTask applyApNameTask) {
        task = applyApNameTask;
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
