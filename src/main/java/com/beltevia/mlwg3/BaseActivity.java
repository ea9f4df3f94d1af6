/*
 * Base for the app's activities that turns progress requests into refresh hooks. showProgress and
 * hideProgress forward to the abstract pair, so each subclass alone decides how loading is shown.
 */
package com.beltevia.mlwg3;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/**
 * Subclasses must handle refresh start and end; MainActivity spins and stops its refresh icon.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public abstract void onRefreshFinished();

    public abstract void onRefreshRequested();

    public void showProgress() {
        onRefreshRequested();
    }

    public void hideProgress() {
        onRefreshFinished();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
