package com.beltevia.mlwg3.view;

import android.view.View;

final class ShowFilterListener implements View.OnClickListener
{
  final MusicFilterBar filterBar;

  ShowFilterListener(MusicFilterBar musicFilterBar)
  {
    this.filterBar = musicFilterBar;
  }

  @Override
  public final void onClick(View v)
  {
    // Passes true to updateSelection; HideFilterListener passes false.
    filterBar.updateSelection(true);
  }
}
