package com.beltevia.mlwg3.settings;

import android.view.View;

/**
 * Opens the system information page (the row this is set on) through the fragment.
 */
final class SettingSecurityClickListener
implements View.OnClickListener {
    final SettingFragment fragment;

    SettingSecurityClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View argParent) {
        this.fragment.showSystemInfo();
    }
}
