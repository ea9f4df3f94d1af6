/*
 * Holds one SettingFragment and calls its showSupport on each click; the other Setting listeners
 * differ only in the method they call.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;

/**
 * Opens the support page (the row this is set on) through the fragment.
 */
final class SettingSupportClickListener
implements View.OnClickListener {
    final SettingFragment fragment;

    SettingSupportClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        this.fragment.showSupport();
    }
}
