/*
 * On each Timer run, posts 4096 to the video view's handler, which then updates progress on that
 * handler's thread.
 */
package com.beltevia.video.media;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {
	final VideoView videoView;

	ProgressTimerTask(VideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void run() {
		videoView.handler.sendEmptyMessage(4096);
	}
}
