/*
 * Forwards each checked change of a compound button to onShareSwitchChanged on the bridging setup
 * fragment it was built with. The fragment gets no argument about the new state.
 */
package com.beltevia.mlwg3.settings;

import android.widget.CompoundButton;

final class BridgingSetupCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final BridgingSetupFragment fragment;

    BridgingSetupCheckedChangeListener(final BridgingSetupFragment f) {
        this.fragment = f;
    }

    /**
     * The checked value is ignored; onShareSwitchChanged runs on every change.
     */
    @Override
    public final void onCheckedChanged(final CompoundButton bv,
            final boolean isChecked) {
        this.fragment.onShareSwitchChanged();
    }
}
