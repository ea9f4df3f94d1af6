package com.beltevia.mlwg3.explorer;

/**
 * Forwards position updates to its grid item view, unchanged.
 */
final class GridItemCallback implements PositionListener
{
  final FileGridItemView view;

  GridItemCallback(FileGridItemView view)
  {
    this.view = view;
  }

  @Override
  public final void setPosition(int position)
  {
    view.dispatchAction(position);
  }
}
