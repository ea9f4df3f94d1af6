package com.beltevia.mlwg3.view;

import android.view.View;

final class HideFilterListener implements View.OnClickListener
{
  final MusicFilterBar filterBar;

  HideFilterListener(MusicFilterBar musicFilterBar)
  {
    this.filterBar = musicFilterBar;
  }

  @Override
  public final void onClick(View v)
  {
    // Passes false to updateSelection; ShowFilterListener passes true.
    filterBar.updateSelection(false);
  }
}
