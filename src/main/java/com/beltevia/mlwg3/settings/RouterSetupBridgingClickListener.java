/*
 * Holds one RouterSetupFragment and calls its showBridgingSetup on every click;
 * RouterSetupWirelessClickListener has the same shape for the wireless row.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;

/**
 * Bridging setup row handler that delegates to the fragment's showBridgingSetup.
 */
final class RouterSetupBridgingClickListener
        implements View.OnClickListener {
    final RouterSetupFragment fragment;

    RouterSetupBridgingClickListener(RouterSetupFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        this.fragment.showBridgingSetup();
    }
}
