/*
 * Click adapter that opens the backup detail page for one fixed mode on the BackupSettingsFragment
 * given at construction.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;

final class BackupSettingsCameraRollClickListener implements View.OnClickListener {

    /**
     * Captured once, so every click goes to this same fragment.
     */
    final BackupSettingsFragment fragment;

    BackupSettingsCameraRollClickListener(final BackupSettingsFragment f) {
        this.fragment = f;
    }

    /**
     * Opens backup settings detail for mode 1; the sibling listeners pass 2 and 3.
     */
    @Override
    public final void onClick(final View v) {
        this.fragment.showDetail(1);
    }
}
