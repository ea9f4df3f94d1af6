/*
 * Handler of the filter bar's favorites choice; holding no state of its own, it repeats the same
 * updateSelection call on each click.
 */
package com.beltevia.mlwg3.view;

import android.view.View;

final class MusicFilterFavoritesListener implements View.OnClickListener
{
  final MusicFilterBar filterBar;

  MusicFilterFavoritesListener(MusicFilterBar musicFilterBar)
  {
    this.filterBar = musicFilterBar;
  }

  @Override
  public final void onClick(View v)
  {
    // Passes false to updateSelection; MusicFilterAllListener passes true.
    filterBar.updateSelection(false);
  }
}
