package com.beltevia.mlwg3.explorer;

import android.view.View;

/**
 * Routes a click on the third action to the info fragment.
 */
final class FileInfoThirdActionListener implements View.OnClickListener
{
  final FileInfoFragment fragment;

  FileInfoThirdActionListener(FileInfoFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view)
  {
    FileInfoFragment.moveFile(fragment);
  }
}
