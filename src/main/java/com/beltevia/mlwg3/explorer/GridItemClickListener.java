package com.beltevia.mlwg3.explorer;

import android.view.View;

/**
 * Opens the grid item's menu on every click, even in selection mode.
 */
final class GridItemClickListener implements View.OnClickListener
{
  final FileGridItemView view;

  GridItemClickListener(FileGridItemView view)
  {
    this.view = view;
  }

  @Override
  public final void onClick(View view1)
  {
    view.openMenu();
  }
}
