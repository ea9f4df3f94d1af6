package com.beltevia.mlwg3.explorer;

import android.view.View;

/**
 * Routes a click on the fifth action to the info fragment.
 */
final class FileInfoFifthActionListener implements View.OnClickListener
{
  final FileInfoFragment fragment;

  FileInfoFifthActionListener(FileInfoFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view)
  {
    FileInfoFragment.renameFile(fragment);
  }
}
