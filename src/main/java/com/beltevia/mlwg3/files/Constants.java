/*
 * Holds the shared port number as a compile-time constant; the private constructor prevents
 * instances.
 */
package com.beltevia.mlwg3.files;

public final class Constants {

	/** The drive's command port (TCP and UDP 5190). */
	public static final int DEFAULT_PORT = 5190;

	private Constants() {
	}

}
