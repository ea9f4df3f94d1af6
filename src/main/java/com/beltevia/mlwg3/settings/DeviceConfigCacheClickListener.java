/*
 * Holds one DeviceConfigurationFragment and calls its showCacheInfo on each click, without reading
 * the view or passing any argument.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;

/**
 * Cache information row handler that opens the cache page through the fragment.
 */
final class DeviceConfigCacheClickListener
        implements View.OnClickListener {
    final DeviceConfigurationFragment fragment;

    DeviceConfigCacheClickListener(DeviceConfigurationFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        this.fragment.showCacheInfo();
    }
}
