package com.beltevia.mlwg3.discovery;

public final class Device
{
    public String host;

    public String ssid;

    public String model;

    public boolean supported;

    public boolean online;

    public boolean ready;

    public int level;
}
