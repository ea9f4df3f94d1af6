/*
 * Play and pause handler of the music control bar; the click acts on the player from
 * AudioPlayer.getInstance, and the stored bar is not read.
 */
package com.beltevia.mlwg3.view;

import android.view.View;

import com.beltevia.mlwg3.music.AudioPlayer;

final class MusicBarPlayPauseListener implements View.OnClickListener
{
  final MusicControlBar controlBar;

  MusicBarPlayPauseListener(MusicControlBar musicControlBar)
  {
    controlBar = musicControlBar;
  }

  @Override
  public final void onClick(View v)
  {
    // Toggles play and pause whether or not the bar is compact.
    AudioPlayer.getInstance().togglePlayPause();
  }
}
