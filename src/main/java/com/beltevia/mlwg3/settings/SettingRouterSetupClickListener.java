/*
 * Holds one SettingFragment and calls its showRouterSetup on each click; the other Setting
 * listeners differ only in the method they call.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;

/**
 * Opens the router setup page (the row this is set on) through the fragment.
 */
final class SettingRouterSetupClickListener
implements View.OnClickListener {
    final SettingFragment fragment;

    SettingRouterSetupClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        this.fragment.showRouterSetup();
    }
}
