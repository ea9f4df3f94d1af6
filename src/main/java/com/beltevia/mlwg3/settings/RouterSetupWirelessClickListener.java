package com.beltevia.mlwg3.settings;

import android.view.View;

/**
 * Wireless setup row handler that delegates to the fragment's showWirelessSetup.
 */
final class RouterSetupWirelessClickListener
        implements View.OnClickListener {
    final RouterSetupFragment fragment;

    RouterSetupWirelessClickListener(RouterSetupFragment argParent) {
        this.fragment = argParent;
    }

    public final void onClick(View argParent) {
        this.fragment.showWirelessSetup();
    }
}
