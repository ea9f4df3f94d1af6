/*
 * Click listener that passes any click on its view to the DeviceConfigurationFragment's goBack,
 * whichever view fired it.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;

final class DeviceConfigBackClickListener
        implements View.OnClickListener {
    final DeviceConfigurationFragment fragment;

    DeviceConfigBackClickListener(DeviceConfigurationFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        this.fragment.goBack();
    }
}
