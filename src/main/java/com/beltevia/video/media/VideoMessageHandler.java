/*
 * Handles the video view's timed messages: 4096 updates progress, and 8192 copies the current
 * music stream volume into volumeBar so the bar matches it.
 */
package com.beltevia.video.media;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

final class VideoMessageHandler extends Handler {
	final VideoView videoView;

	VideoMessageHandler(VideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 4096) {
			VideoView.updateProgress(videoView);
		}

		if (msg.what == 8192) {
			int volume = videoView.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			videoView.volumeBar.setProgress(volume);
		}
	}
}
