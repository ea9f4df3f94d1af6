/*
 * Applies a subtitle choice. A negative index clears the shared parser's cues, turning subtitles
 * off. Otherwise the Uri at that index in subtitleUris is loaded through VideoView.loadSubtitle.
 */
package com.beltevia.video.media;

import android.net.Uri;

import com.beltevia.mlwg3.dialog.OptionItemListener;

final class SubtitleChoiceListener implements OptionItemListener {
	final VideoView videoView;

	SubtitleChoiceListener(VideoView videoView) {
		this.videoView = videoView;
	}

	public final void onChecked(int index) {
		if (index < 0) {
			// disable subtitles
			SubtitleParser.getInstance().cues.clear();
		} else {
			Uri subtitlePath = (Uri) videoView.subtitleUris.get(index);
			VideoView.loadSubtitle(videoView, subtitlePath);
		}
	}
}
