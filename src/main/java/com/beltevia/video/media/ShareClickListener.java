/*
 * Share button handler: the clicked view is ignored and the stored video view goes to a static
 * VideoView method.
 */
package com.beltevia.video.media;

import android.view.View;

final class ShareClickListener implements View.OnClickListener {
	final VideoView videoView;

	ShareClickListener(VideoView videoView) {
		this.videoView = videoView;
	}
	
	/**
	 * Any click shares the video of the video view (this is the share button).
	 */
	public final void onClick(View v) {
		VideoView.shareVideo(videoView);
	}
}
