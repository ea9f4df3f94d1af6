/*
 * Seeks the VideoView's player only when the user lets go of the seek bar, and keeps
 * videoView.userSeeking true while a drag is in progress.
 */
package com.beltevia.video.media;

import android.widget.SeekBar;

final class SeekBarTouchListener implements SeekBar.OnSeekBarChangeListener {
	final VideoView videoView;

	SeekBarTouchListener(VideoView videoView) {
		this.videoView = videoView;
	}

	public final void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
	}

	public final void onStartTrackingTouch(SeekBar arg0) {
		videoView.userSeeking = true;
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
		if (videoView.mediaPlayer != null) {
			// A paused or missing player is not moved; the bar position goes straight to seekTo.
			if (videoView.mediaPlayer.isPlaying()) {
				int progress = seekBar.getProgress();
				videoView.mediaPlayer.seekTo(progress);
			} //if
		} //if
		videoView.userSeeking = false;
	}
}
