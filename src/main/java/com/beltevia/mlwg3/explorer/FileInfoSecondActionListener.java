package com.beltevia.mlwg3.explorer;

import android.view.View;

/**
 * Routes a click on the second action to the info fragment.
 */
final class FileInfoSecondActionListener implements View.OnClickListener
{
  final FileInfoFragment fragment;

  FileInfoSecondActionListener(FileInfoFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view)
  {
    FileInfoFragment.copyFile(fragment);
  }
}
