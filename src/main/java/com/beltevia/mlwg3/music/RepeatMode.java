/*
 * Subtracting 1 gives an index from 0 to 2 into RepeatModeSwitchMap.cases; for example, ONE (2)
 * maps to index 1.
 */
package com.beltevia.mlwg3.music;

/**
 * The AudioPlayer repeat modes, 1 to 3 (MusicView indexes RepeatModeSwitchMap.cases by mode - 1).
 * OFF and NONE are one mode.
 */
public final class RepeatMode {
	public static final int ALL = 1;
	public static final int ONE = 2;
	public static final int OFF = 3;
	public static final int NONE = OFF;
}
