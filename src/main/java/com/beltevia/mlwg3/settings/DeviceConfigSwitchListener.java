/*
 * Checked-change listener that calls the DeviceConfigurationFragment's toggleHiddenFiles on every
 * change. It ignores the new checked state it receives.
 */
package com.beltevia.mlwg3.settings;

import android.widget.CompoundButton;

final class DeviceConfigSwitchListener
        implements CompoundButton.OnCheckedChangeListener {
    final DeviceConfigurationFragment fragment;

    DeviceConfigSwitchListener(DeviceConfigurationFragment fragment) {
        this.fragment = fragment;
    }

    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.fragment.toggleHiddenFiles();
    }
}
