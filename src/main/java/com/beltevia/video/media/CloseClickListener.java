/*
 * Close button handler of the video view: each click looks up the view's current callback and
 * calls its update.
 */
package com.beltevia.video.media;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	final VideoView videoView;

	CloseClickListener(VideoView videoView) {
		this.videoView = videoView;
	}
	
	/**
	 * Does nothing when the video view has no callback.
	 */
	public final void onClick(View v) {
		if (videoView.callback != null) {
			videoView.callback.update();
		}
	}
}
