/*
 * Holds one SettingFragment and calls its showSystemInfo on each click; the other Setting
 * listeners differ only in the method they call.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;

/**
 * Opens the system information page (the row this is set on) through the fragment.
 */
final class SettingSystemInfoClickListener
implements View.OnClickListener {
    final SettingFragment fragment;

    SettingSystemInfoClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        this.fragment.showSystemInfo();
    }
}
