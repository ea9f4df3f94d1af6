/*
 * Sets the music stream volume to the seek bar position on every progress change, from the user or
 * from code, showing the system volume UI.
 */
package com.beltevia.video.media;

import android.media.AudioManager;
import android.widget.SeekBar;

final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final VideoView videoView;

	VolumeSeekListener(VideoView videoView) {
		this.videoView = videoView;
	}

	public final void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
		videoView.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI);
	}

	public final void onStartTrackingTouch(SeekBar arg0) {
	}

	public final void onStopTrackingTouch(SeekBar arg0) {
	}
}
