package com.beltevia.mlwg3.settings;

import android.view.View;

/**
 * Opens the security page through the fragment's static helper call.
 */
final class SettingSecurityClickListener
implements View.OnClickListener {
    final SettingFragment fragment;

    SettingSecurityClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View argParent) {
        SettingFragment.openSecurity(this.fragment);
    }
}
