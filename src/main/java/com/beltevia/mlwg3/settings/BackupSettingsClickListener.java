/*
 * Sends a click on any view it is registered on to the backup settings fragment's goBack, ignoring
 * which view was clicked.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;

final class BackupSettingsClickListener implements View.OnClickListener {

    final BackupSettingsFragment fragment;

    BackupSettingsClickListener(final BackupSettingsFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onClick(final View v) {
        this.fragment.goBack();
    }
}
