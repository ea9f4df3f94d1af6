/*
 * Mutable holder for one device's Wi-Fi name, password, security, status flags and level.
 */
package com.beltevia.mlwg3.discovery;

public final class Device
{
    public String password;

    public String ssid;

    public String security;

    public boolean supported;

    public boolean online;

    public boolean secured;

    public int level;
}
