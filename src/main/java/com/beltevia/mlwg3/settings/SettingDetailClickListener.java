package com.beltevia.mlwg3.settings;

import android.view.View;

/**
 * Opens the detail page through the fragment's static helper.
 */
final class SettingDetailClickListener
implements View.OnClickListener {
    final SettingFragment fragment;

    SettingDetailClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View argParent) {
        SettingFragment.openDetail(this.fragment);
    }
}
