package com.beltevia.mlwg3.settings;

import android.view.View;

/**
 * Opens the device configuration page (the row this is set on) through the fragment.
 */
final class SettingToggleClickListener
implements View.OnClickListener {
    final SettingFragment fragment;

    SettingToggleClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View argParent) {
        this.fragment.showDeviceConfiguration();
    }
}
