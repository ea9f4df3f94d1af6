package com.beltevia.video.media;

/**
 * Plain holder of two int sort values.
 */
public final class SortOptions {
	public int sortBySize;
	public int sortByName;
}
