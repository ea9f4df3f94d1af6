/*
 * On a music bar click, calls GadgetView.setReversed with true when the bar is compact, or else
 * asks the gadget listener to open the player.
 */
package com.beltevia.mlwg3.view;

import android.view.View;

final class BarClickListener implements View.OnClickListener
{
  final MusicControlBar controlBar;

  BarClickListener(MusicControlBar musicControlBar)
  {
    controlBar = musicControlBar;
  }

  @Override
  public final void onClick(View v)
  {
    if (controlBar.compact)
      GadgetView.setReversed(controlBar.gadgetView, true);
    else
      controlBar.gadgetView.listener.openPlayer();
  }
}
