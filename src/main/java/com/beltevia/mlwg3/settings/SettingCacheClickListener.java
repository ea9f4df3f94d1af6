package com.beltevia.mlwg3.settings;

import android.view.View;

/**
 * Opens the cache page through the fragment's static helper.
 */
final class SettingCacheClickListener
implements View.OnClickListener {
    final SettingFragment fragment;

    SettingCacheClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View argParent) {
        SettingFragment.openCache(this.fragment);
    }
}
