package com.beltevia.video.media;

import android.view.View;

final class FullscreenClickListener implements View.OnClickListener {
	final VideoView videoView;

	FullscreenClickListener(VideoView videoView) {
		this.videoView = videoView;
	}
	
	/**
	 * Any click toggles fullscreen on the video view.
	 */
	public final void onClick(View v) {
		videoView.toggleFullscreen();
	}
}
