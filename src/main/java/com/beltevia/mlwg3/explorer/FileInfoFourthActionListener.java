package com.beltevia.mlwg3.explorer;

import android.view.View;

/**
 * Routes a click on the fourth action to the info fragment.
 */
final class FileInfoFourthActionListener implements View.OnClickListener
{
  final FileInfoFragment fragment;

  FileInfoFourthActionListener(FileInfoFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view)
  {
    FileInfoFragment.deleteFile(fragment);
  }
}
