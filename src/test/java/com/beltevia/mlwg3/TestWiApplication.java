/*
 * Sets the shadowed Wi-Fi connection and DHCP info first and only then calls
 * WiApplication.onCreate, so everything the app reads during its own start-up already sees them.
 */
package com.beltevia.mlwg3;

import static org.robolectric.Shadows.shadowOf;

import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/**
 * The application of every Robolectric test (its Test&lt;application class&gt; convention): the phone
 * is on Wi-Fi at 127.0.0.1 with DHCP details, as on the drive's network, so discovery's probe goes
 * to the drive stand-in (127.0.0.2) and no run falls back to the drive's fixed addresses.
 */
public class TestWiApplication extends WiApplication {
    @Override
    public void onCreate() {
        WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        try {
            shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}));
        } catch (java.net.UnknownHostException e) {
            // getByAddress fails only for an address of the wrong length, so with four bytes this
            // branch is not reached; it satisfies the checked exception.
            throw new IllegalStateException(e);
        }
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0x00ffffff;
        shadowOf(wifi).setDhcpInfo(dhcp);
        super.onCreate();
    }
}
