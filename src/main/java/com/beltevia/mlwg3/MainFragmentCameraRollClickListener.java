/*
 * Click handler that forwards the tap to MainFragment.openCameraRoll with its fragment. It keeps
 * no state besides that reference.
 */
package com.beltevia.mlwg3;

import android.view.View;

/**
 * The camera-roll row of the explorer section.
 */
final class MainFragmentCameraRollClickListener implements View.OnClickListener {
    final MainFragment fragment;

    MainFragmentCameraRollClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        MainFragment.openCameraRoll(fragment);
    }
}
