package com.beltevia.mlwg3.explorer;

/**
 * Forwards position updates to its list item view, unchanged.
 */
final class FileListItemListener implements PositionListener
{
  final FileListItemView view;

  FileListItemListener(FileListItemView view)
  {
    this.view = view;
  }

  @Override
  public final void setPosition(int position)
  {
    view.dispatchAction(position);
  }
}
