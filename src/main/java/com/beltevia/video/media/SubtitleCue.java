/*
 * One subtitle text with its start time and duration in milliseconds, as filled by SubtitleParser,
 * ordered by start time.
 */
package com.beltevia.video.media;

public final class SubtitleCue implements Comparable {
	public String text;
	public long startTime;
	public long duration;

	public final int compareTo(Object o) {
		SubtitleCue other = (SubtitleCue) o;
		return startTime < other.startTime ? -1 : 1;
	}
}
