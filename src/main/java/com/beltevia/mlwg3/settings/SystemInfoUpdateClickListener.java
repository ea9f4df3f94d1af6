package com.beltevia.mlwg3.settings;

import android.view.View;

final class SystemInfoUpdateClickListener implements View.OnClickListener {

    final SystemInfoFragment fragment;

    SystemInfoUpdateClickListener(final SystemInfoFragment f) {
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
