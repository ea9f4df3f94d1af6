package com.beltevia.mlwg3.settings;

import android.view.View;

/**
 * Save handler that hands the whole save to the fragment's static helper.
 */
final class DeviceConfigSaveClickListener
        implements View.OnClickListener {
    final DeviceConfigurationFragment fragment;

    DeviceConfigSaveClickListener(DeviceConfigurationFragment argParent) {
        this.fragment = argParent;
    }

    public final void onClick(View argParent) {
        DeviceConfigurationFragment.saveConfiguration(this.fragment);
    }
}
