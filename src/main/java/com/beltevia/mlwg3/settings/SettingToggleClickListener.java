package com.beltevia.mlwg3.settings;

import android.view.View;

/**
 * Toggles the setting through the fragment's static helper.
 */
final class SettingToggleClickListener
implements View.OnClickListener {
    final SettingFragment fragment;

    SettingToggleClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View argParent) {
        SettingFragment.toggleSetting(this.fragment);
    }
}
