/*
 * Ends the splash. It drops every SplashView child of the activity's navigation view and clears
 * the fullscreen flag so the status bar shows again.
 */
package com.beltevia.mlwg3;

import android.view.WindowManager;

/**
 * Runs when the splash is over: removes the SplashView from the window and brings the system
 * status bar back.
 */
final class StatusBarInitializer implements Runnable {
    final MainActivity activity;

    StatusBarInitializer(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Walking from the last index down keeps the indices of unvisited children valid after a
        // removal.
        for (int i = activity.navigationView.getChildCount() - 1; i >= 0; i--) {
            if (activity.navigationView.getChildAt(i) instanceof SplashView) {
                activity.navigationView.removeViewAt(i);
            }
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
