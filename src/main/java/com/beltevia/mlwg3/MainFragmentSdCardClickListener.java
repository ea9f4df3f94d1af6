/*
 * Opens the explorer at the URI of the storage found for DeviceType.SD_CARD. The lookup result is
 * dereferenced directly, so such a storage must be listed when tapped.
 */
package com.beltevia.mlwg3;

import android.view.View;

import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.DeviceType;

/**
 * The SD card row of the explorer section.
 */
final class MainFragmentSdCardClickListener implements View.OnClickListener {
    final MainFragment fragment;

    MainFragmentSdCardClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        MainFragment.openExplorer(fragment, BackupSettings.findStorageByType(DeviceType.SD_CARD).uri);
    }
}
