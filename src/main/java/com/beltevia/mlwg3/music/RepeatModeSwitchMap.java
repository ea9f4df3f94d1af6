/*
 * Filled once in the static initializer. Because the array has length 3, an index taken from a
 * mode outside 1 to 3 throws ArrayIndexOutOfBoundsException.
 */
package com.beltevia.mlwg3.music;

/**
 * Maps a repeat mode (at mode - 1) to the case MusicView switches on: 1 ALL, 2 ONE, 3 OFF.
 */
final class RepeatModeSwitchMap {
	static final int[] cases = new int[3];

	static {
		cases[RepeatMode.ALL - 1] = 1;
		cases[RepeatMode.ONE - 1] = 2;
		cases[RepeatMode.OFF - 1] = 3;
	}
}
