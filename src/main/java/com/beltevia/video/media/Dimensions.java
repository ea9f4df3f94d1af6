/*
 * Mutable value pair; both fields start at zero until a caller sets them.
 */
package com.beltevia.video.media;

/**
 * Plain holder of a height and a width.
 */
public final class Dimensions {
	public int height;
	public int width;
}
