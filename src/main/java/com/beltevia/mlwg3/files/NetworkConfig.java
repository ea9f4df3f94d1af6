package com.beltevia.mlwg3.files;

import java.io.Serializable;

public final class NetworkConfig implements Serializable {

	private String host, user, path;
	private String password = "";
	private int port;
	public boolean enabled;
	public boolean online;
	public String domain = "";
	public Version options = new Version();
	public int level = 1;
	public boolean autoBackup;
	public long lastSync;

	public final String getHost() {
		return host;
	}

	public final void setHost(String aHost) {
		this.host = aHost;
	}

	public final void setPort(int aPort) {
		this.port = aPort;
	}

	public final String getUser() {
		return user;
	}

	public final void setUser(String aUser) {
		this.user = aUser;
	}

	public final String getPath() {
		return path;
	}

	public final void setPath(String path2) {
		this.path = path2;
	}

	public final String getPassword() {
		return password;
	}

	public final void setPassword(String aPassword) {
		// This keeps the password non-null, which equals relies on.
		this.password = (aPassword == null) ? "" : aPassword;
	}

	@Override
	public final boolean equals(Object o) {
		// Equality depends on the password alone. The argument must be a non-null NetworkConfig or
		// this throws.
		return ((NetworkConfig) o).password.equals(this.password);
	}

}
