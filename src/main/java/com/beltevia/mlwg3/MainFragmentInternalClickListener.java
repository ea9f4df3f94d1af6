/*
 * Opens the explorer at the URI of the storage found for DeviceType.INTERNAL. The lookup's result
 * is dereferenced directly, so such a storage must be listed when the row is tapped.
 */
package com.beltevia.mlwg3;

import android.view.View;

import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.DeviceType;

/**
 * The internal row of the explorer section.
 */
final class MainFragmentInternalClickListener implements View.OnClickListener {
    final MainFragment fragment;

    MainFragmentInternalClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        MainFragment.openExplorer(fragment, BackupSettings.findStorageByType(DeviceType.INTERNAL).uri);
    }
}
