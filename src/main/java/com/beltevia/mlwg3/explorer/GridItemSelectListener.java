/*
 * Calls the grid item's performGridClick on click, but only in selection mode; outside that mode
 * clicks are ignored.
 */
package com.beltevia.mlwg3.explorer;

import android.view.View;

final class GridItemSelectListener implements View.OnClickListener
{
  final FileGridItemView view;

  GridItemSelectListener(FileGridItemView view)
  {
    this.view = view;
  }

  @Override
  public final void onClick(View view1)
  {
    if (view.selectionMode)
    {
      view.performGridClick();
    }
  }
}
