/*
 * Click listener that forwards every click to the SupportFragment's goBack, whichever view
 * triggered it.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;

final class SupportBackClickListener
implements View.OnClickListener {
    final SupportFragment supportFragment;

    SupportBackClickListener(SupportFragment fragment) {
        this.supportFragment = fragment;
    }

    public final void onClick(View v) {
        this.supportFragment.goBack();
    }
}
