package com.beltevia.mlwg3;

import android.view.View;

/**
 * The camera-roll row of the explorer section.
 */
final class MainFragmentRefreshClickListener implements View.OnClickListener {
    final MainFragment fragment;

    MainFragmentRefreshClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        MainFragment.openCameraRoll(fragment);
    }
}
