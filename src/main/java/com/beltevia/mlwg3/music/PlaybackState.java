/*
 * Int constants rather than an enum, so states are stored and compared as plain ints; PAUSED is 3.
 */
package com.beltevia.mlwg3.music;

/**
 * The AudioPlayer states. STOPPED is 0, the state before any track is played.
 */
public final class PlaybackState {
	public static final int STOPPED = 0;
	public static final int LOADING = 1;
	public static final int PLAYING = 2;
	public static final int PAUSED = 3;
}
