/*
 * Storage button handler of the system information page: it passes the fragment held since
 * construction to a static SystemInfoFragment method that does the work.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;

final class SystemInfoStorageClickListener implements View.OnClickListener {

    final SystemInfoFragment fragment;

    SystemInfoStorageClickListener(final SystemInfoFragment f) {
        this.fragment = f;
    }

    /**
     * Opens the storage information page; the clicked view is ignored.
     */
    @Override
    public final void onClick(final View v) {
        SystemInfoFragment.openStorageInfo(this.fragment);
    }
}
