/*
 * Click handler for the refresh control, asking MainActivity.refreshCurrentFragment to reload
 * whichever fragment the activity currently shows.
 */
package com.beltevia.mlwg3;

import android.view.View;

final class MainActivityRefreshClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainActivityRefreshClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MainActivity.refreshCurrentFragment(activity);
    }
}
