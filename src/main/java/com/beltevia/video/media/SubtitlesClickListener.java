/*
 * Subtitles button handler: it keeps its video view from construction and hands every click to a
 * static VideoView method.
 */
package com.beltevia.video.media;

import android.view.View;

final class SubtitlesClickListener implements View.OnClickListener {
	final VideoView videoView;

	SubtitlesClickListener(VideoView videoView) {
		this.videoView = videoView;
	}
	
	/**
	 * Any click opens the video view's subtitle choice.
	 */
	public final void onClick(View v) {
		VideoView.showSubtitleOptions(videoView);
	}
}
