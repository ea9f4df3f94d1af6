/*
 * Dialog callback for the upgrade question. On confirmation it lays a full-size UpgradeView over
 * the activity's navigation view and starts it with the firmware URL.
 */
package com.beltevia.mlwg3;

import android.widget.RelativeLayout;

import com.beltevia.mlwg3.dialog.DialogCallback;
import com.beltevia.mlwg3.settings.UpgradeView;

/**
 * "Update now" covers the window with an UpgradeView, as the splash does, and starts the upload
 * of the downloaded image; "later" does nothing.
 */
final class UpgradeDialogListener implements DialogCallback {
    final MainActivity activity;

    UpgradeDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onResult(Object result) {
        UpgradeView view = new UpgradeView(activity);
        // The fragment manager is assigned before startUpload, so it is in place when the upload
        // begins.
        view.fragmentManager = activity.getSupportFragmentManager();
        activity.navigationView.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        view.startUpload(activity.firmwareUrl);
    }
}
