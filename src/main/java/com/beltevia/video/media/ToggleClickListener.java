/*
 * Hands every click to VideoView.togglePlayPause for the view it was built with.
 */
package com.beltevia.video.media;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
	final VideoView videoView;

	ToggleClickListener(VideoView videoView) {
		this.videoView = videoView;
	}
	
	public final void onClick(View v) {
		VideoView.togglePlayPause(videoView);
	}
}
