package com.beltevia.mlwg3.settings;

import com.beltevia.mlwg3.dialog.DialogCallback;
import com.beltevia.mlwg3.files.BackupSettings;

final class ClearCacheDialogListener implements DialogCallback {
    final CacheInfoFragment fragment;

    ClearCacheDialogListener(CacheInfoFragment cacheInfoFragment) {
        fragment = cacheInfoFragment;
    }

    @Override
    public final void onCancel() {
    }

    /**
     * Cleaning happens in onResult, not onCancel. The views are rebuilt afterwards so the shown
     * cache info matches.
     */
    @Override
    public final void onResult(Object result) {
        // clean cache
        BackupSettings.getInstance().cleanCache();
        // update cache info.
        fragment.initViews();
    }
}
