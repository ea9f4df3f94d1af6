package com.beltevia.mlwg3;

import android.view.View;

final class MainActivitySecondClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainActivitySecondClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MainActivity.refreshCurrentFragment(activity);
    }
}
