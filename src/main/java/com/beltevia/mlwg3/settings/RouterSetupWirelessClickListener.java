/*
 * Holds one RouterSetupFragment and calls its showWirelessSetup on every click;
 * RouterSetupBridgingClickListener has the same shape for the bridging row.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;

/**
 * Wireless setup row handler that delegates to the fragment's showWirelessSetup.
 */
final class RouterSetupWirelessClickListener
        implements View.OnClickListener {
    final RouterSetupFragment fragment;

    RouterSetupWirelessClickListener(RouterSetupFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        this.fragment.showWirelessSetup();
    }
}
