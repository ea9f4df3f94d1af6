/*
 * Close button handler of the music control bar: the bar's compact flag, read on every click,
 * decides between setting the gadget view reversed and stopping the audio player.
 */
package com.beltevia.mlwg3.view;

import android.view.View;

import com.beltevia.mlwg3.music.AudioPlayer;

final class MusicBarCloseListener implements View.OnClickListener
{
  final MusicControlBar controlBar;

  MusicBarCloseListener(MusicControlBar musicControlBar)
  {
    controlBar = musicControlBar;
  }

  @Override
  public final void onClick(View v)
  {
    // Compact mode switches to the music panel instead of stopping playback.
    if (controlBar.compact)
    {
      GadgetView.setReversed(controlBar.gadgetView, true);
    }
    else
    {
      AudioPlayer.getInstance().stop();
    }
  }
}
