/*
 * Holds a list of Device entries that starts empty and is never null.
 */
package com.beltevia.mlwg3.discovery;

import java.util.ArrayList;
import java.util.List;

public final class DeviceList
{
	public List<Device> devices;
	
	public DeviceList()
	{
		devices = new ArrayList<Device>();
	}
}
