/*
 * Save handler of the wireless setup page: it hands its stored fragment to the static
 * saveSettings, where all of the saving happens.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;

final class WirelessSetupSaveClickListener implements View.OnClickListener {

    final WirelessSetupFragment fragment;

    WirelessSetupSaveClickListener(final WirelessSetupFragment f) {
        this.fragment = f;
    }

    /**
     * Calls saveSettings; the clicked view is not inspected.
     */
    @Override
    public final void onClick(final View v) {
        WirelessSetupFragment.saveSettings(this.fragment);
    }
}
