package com.beltevia.mlwg3.explorer;

import android.view.View;

/**
 * Routes a click on the first action to the info fragment.
 */
final class FileInfoActionListener implements View.OnClickListener
{
  final FileInfoFragment fragment;

  FileInfoActionListener(FileInfoFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view)
  {
    FileInfoFragment.shareFile(fragment);
  }
}
