package com.beltevia.mlwg3.explorer;

/**
 * Forwards menu actions to its list item view, unchanged.
 */
final class FileListItemListener implements MenuActionListener
{
  final FileListItemView view;

  FileListItemListener(FileListItemView view)
  {
    this.view = view;
  }

  @Override
  public final void onMenuAction(int action)
  {
    view.dispatchAction(action);
  }
}
