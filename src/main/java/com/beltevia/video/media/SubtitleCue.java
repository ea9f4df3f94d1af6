package com.beltevia.video.media;

public final class SubtitleCue implements Comparable {
	public String text;
	public long startTime;
	public long duration;

	public final int compareTo(Object arg0) {
		SubtitleCue s = (SubtitleCue) arg0;
		// Orders by start time. Equal starts never return 0; a is treated as greater.
		return startTime < s.startTime ? -1 : 1;
	}
}
