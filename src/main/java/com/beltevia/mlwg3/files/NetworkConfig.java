package com.beltevia.mlwg3.files;

import java.io.Serializable;

public final class NetworkConfig implements Serializable {

	private String ssid, shareHost, path;
	private String address = "";
	private int port;
	public boolean enabled;
	public boolean online;
	public String model = "";
	public Version firmwareVersion = new Version();
	public int level = 1;
	public boolean autoBackup;
	public long lastSync;

	public final String getSsid() {
		return ssid;
	}

	public final void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public final void setPort(int port) {
		this.port = port;
	}

	public final String getShareHost() {
		return shareHost;
	}

	public final void setShareHost(String shareHost) {
		this.shareHost = shareHost;
	}

	public final String getPath() {
		return path;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	public final String getAddress() {
		return address;
	}

	public final void setAddress(String address) {
		// This keeps the address non-null, which equals relies on.
		this.address = (address == null) ? "" : address;
	}

	@Override
	public final boolean equals(Object o) {
		// Equality depends on the address alone. The argument must be a non-null NetworkConfig or
		// this throws.
		return ((NetworkConfig) o).address.equals(this.address);
	}

}
