package com.beltevia.mlwg3.explorer;

/**
 * Forwards menu actions to its grid item view, unchanged.
 */
final class GridItemCallback implements MenuActionListener
{
  final FileGridItemView view;

  GridItemCallback(FileGridItemView view)
  {
    this.view = view;
  }

  @Override
  public final void onMenuAction(int action)
  {
    view.dispatchAction(action);
  }
}
