package com.beltevia.mlwg3.settings;

import android.view.View;

/**
 * Back handler that hands straight to the fragment's goBack.
 */
final class DeviceConfigBackClickListener
        implements View.OnClickListener {
    final DeviceConfigurationFragment fragment;

    DeviceConfigBackClickListener(DeviceConfigurationFragment argParent) {
        this.fragment = argParent;
    }

    public final void onClick(View argParent) {
        this.fragment.goBack();
    }
}
