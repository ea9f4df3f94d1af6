/*
 * Holds one SettingFragment and calls its showDeviceConfiguration on each click; the other Setting
 * listeners differ only in the method they call.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;

/**
 * Opens the device configuration page (the row this is set on) through the fragment.
 */
final class SettingDeviceConfigClickListener
implements View.OnClickListener {
    final SettingFragment fragment;

    SettingDeviceConfigClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        this.fragment.showDeviceConfiguration();
    }
}
