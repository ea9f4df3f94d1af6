/*
 * Forwards each checked change of a compound button to the static updateSecuritySection of the
 * wireless setup fragment, passing the fragment this listener was built with.
 */
package com.beltevia.mlwg3.settings;

import android.widget.CompoundButton;

final class WirelessSetupCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final WirelessSetupFragment fragment;

    WirelessSetupCheckedChangeListener(final WirelessSetupFragment f) {
        this.fragment = f;
    }

    /**
     * The new checked value is ignored; updateSecuritySection runs on every change.
     */
    @Override
    public final void onCheckedChanged(final CompoundButton bv,
            final boolean isChecked) {
        WirelessSetupFragment.updateSecuritySection(this.fragment);
    }
}
