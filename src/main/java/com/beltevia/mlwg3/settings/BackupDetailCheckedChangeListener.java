package com.beltevia.mlwg3.settings;

import android.widget.CompoundButton;

final class BackupDetailCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final BackupSettingDetailFragment fragment;

    BackupDetailCheckedChangeListener(final BackupSettingDetailFragment f) {
        this.fragment = f;
    }

    /**
     * The new checked value is not passed on; saveAutoBackup runs on every toggle.
     */
    @Override
    public final void onCheckedChanged(final CompoundButton bv,
            final boolean isChecked) {
        this.fragment.saveAutoBackup();
    }
}
