/*
 * Receives notice when a device is found or changes, and receives battery status updates.
 */
package com.beltevia.mlwg3.discovery;

public interface DiscoveryCallback
{
    void onDeviceFound();
    void onDeviceChanged();
    void onStatusChanged(int battery);
}
