/*
 * Links the track progress bar to AudioPlayer. While the thumb is held MusicView.seeking is true,
 * and on release the bar's value goes to seekTo as milliseconds.
 */
package com.beltevia.mlwg3.music;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
	final MusicView musicView;

	ProgressSeekListener(MusicView musicView) {
		this.musicView = musicView;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar,
			int progress, boolean fromUser) {
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		musicView.seeking = true;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// seekTo is ignored unless the player is playing.
		AudioPlayer.getInstance().seekTo(seekBar.getProgress());
		musicView.seeking = false;
	}
}
