package com.beltevia.mlwg3.settings;

import android.view.View;

/**
 * Opens the storage page through the fragment's static helper.
 */
final class SettingStorageClickListener
implements View.OnClickListener {
    final SettingFragment fragment;

    SettingStorageClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View argParent) {
        SettingFragment.openStorage(this.fragment);
    }
}
