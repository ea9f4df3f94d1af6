package com.beltevia.mlwg3;

import android.view.View;

final class MainActivityFirstClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainActivityFirstClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MainActivity.showBackupDetail(activity);
    }
}
