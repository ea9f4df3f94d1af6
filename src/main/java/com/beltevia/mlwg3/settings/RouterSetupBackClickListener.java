/*
 * Click listener that sends every click to the RouterSetupFragment's goBack, regardless of which
 * view was clicked.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;

final class RouterSetupBackClickListener
        implements View.OnClickListener {
    final RouterSetupFragment fragment;

    RouterSetupBackClickListener(RouterSetupFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        this.fragment.goBack();
    }
}
