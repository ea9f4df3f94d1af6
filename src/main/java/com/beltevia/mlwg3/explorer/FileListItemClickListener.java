package com.beltevia.mlwg3.explorer;

import android.view.View;

final class FileListItemClickListener implements View.OnClickListener
{
  final FileListItemView view;

  FileListItemClickListener(FileListItemView view)
  {
    this.view = view;
  }

  @Override
  public final void onClick(View view1)
  {
    // Opens the item's menu normally, but toggles its selection in selection mode.
    if (!view.selectionMode)
    {
      view.openMenu();
    }
    else
    {
      view.performGridClick();
    }
  }
}
