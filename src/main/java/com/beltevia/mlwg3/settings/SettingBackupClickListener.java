/*
 * Holds one SettingFragment and calls its showBackupSettings on each click; the other Setting
 * listeners differ only in the method they call.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;

/**
 * Opens the backup settings page (the row this is set on) through the fragment.
 */
final class SettingBackupClickListener
implements View.OnClickListener {
    final SettingFragment fragment;

    SettingBackupClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        this.fragment.showBackupSettings();
    }
}
