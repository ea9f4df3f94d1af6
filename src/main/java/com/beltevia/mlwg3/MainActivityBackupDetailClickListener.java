/*
 * Click handler that opens the backup detail screen by calling MainActivity.showBackupDetail with
 * the activity it was built with.
 */
package com.beltevia.mlwg3;

import android.view.View;

final class MainActivityBackupDetailClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainActivityBackupDetailClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MainActivity.showBackupDetail(activity);
    }
}
