/*
 * Back button handler of the wireless setup page; it holds its fragment from construction and
 * behaves exactly like the cancel handler.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;

final class WirelessSetupBackClickListener implements View.OnClickListener {

    final WirelessSetupFragment fragment;

    WirelessSetupBackClickListener(final WirelessSetupFragment f) {
        this.fragment = f;
    }

    /**
     * A click only calls the fragment's goBack; the view is ignored.
     */
    @Override
    public final void onClick(final View v) {
        this.fragment.goBack();
    }
}
