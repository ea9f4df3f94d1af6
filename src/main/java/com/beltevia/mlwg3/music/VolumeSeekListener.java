/*
 * Sets the music stream volume directly from the volume bar's value, so the bar's value is used as
 * the stream's volume index. It runs for every change, not only user drags, and FLAG_SHOW_UI also
 * shows the system volume panel.
 */
package com.beltevia.mlwg3.music;

import android.media.AudioManager;
import android.widget.SeekBar;

final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final MusicView musicView;

	VolumeSeekListener(MusicView musicView) {
		this.musicView = musicView;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar,
			int progress, boolean fromUser) {
		musicView.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				progress, AudioManager.FLAG_SHOW_UI);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

}
