/*
 * Back button handler of the system information page: it holds the fragment it was created with
 * and forwards each click to it.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;

final class SystemInfoBackClickListener implements View.OnClickListener {

    final SystemInfoFragment fragment;

    SystemInfoBackClickListener(final SystemInfoFragment f) {
        this.fragment = f;
    }

    /**
     * A click only calls the fragment's goBack; no refresh happens here.
     */
    @Override
    public final void onClick(final View v) {
        this.fragment.goBack();
    }
}
