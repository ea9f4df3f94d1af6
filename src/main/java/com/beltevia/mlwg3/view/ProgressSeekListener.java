/*
 * Seek bar listener for the music bar: a touch sets the bar's seeking flag, and on release the 0
 * to 10000 progress becomes a position passed to AudioPlayer.
 */
package com.beltevia.mlwg3.view;

import android.widget.SeekBar;

import com.beltevia.mlwg3.music.AudioPlayer;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener
{
  final MusicControlBar controlBar;

  ProgressSeekListener(MusicControlBar musicControlBar)
  {
    controlBar = musicControlBar;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
    // Stops refresh and updateProgress from moving the thumb during the drag.
    controlBar.seeking = true;
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
    int progress = seekBar.getProgress();
    long total = AudioPlayer.getInstance().getDuration();
    // Computed in long so that progress times duration cannot overflow int; progress 2500 with
    // duration 120000 gives 30000.
    int seekTo = (int) ((long) progress * total / 10000);
    
    AudioPlayer.getInstance().seekTo(seekTo);
    // Cleared only after seekTo, so the next update reads the new position.
    controlBar.seeking = false;
  }
}
