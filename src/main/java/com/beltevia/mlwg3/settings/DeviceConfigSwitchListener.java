package com.beltevia.mlwg3.settings;

import android.widget.CompoundButton;

/**
 * The checked value is not passed on. The fragment is only told that the switch changed.
 */
final class DeviceConfigSwitchListener
        implements CompoundButton.OnCheckedChangeListener {
    final DeviceConfigurationFragment fragment;

    DeviceConfigSwitchListener(DeviceConfigurationFragment argParent) {
        this.fragment = argParent;
    }

    public final void onCheckedChanged(CompoundButton argParent, boolean argMode) {
        this.fragment.toggleHiddenFiles();
    }
}
