/*
 * Handler of the filter bar's all choice: every click calls updateSelection on the stored bar,
 * even when that choice is already selected.
 */
package com.beltevia.mlwg3.view;

import android.view.View;

final class MusicFilterAllListener implements View.OnClickListener
{
  final MusicFilterBar filterBar;

  MusicFilterAllListener(MusicFilterBar musicFilterBar)
  {
    this.filterBar = musicFilterBar;
  }

  @Override
  public final void onClick(View v)
  {
    // Passes true to updateSelection; MusicFilterFavoritesListener passes false.
    filterBar.updateSelection(true);
  }
}
