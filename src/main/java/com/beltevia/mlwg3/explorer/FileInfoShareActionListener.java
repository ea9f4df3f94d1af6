/*
 * Click adapter that holds one FileInfoFragment and passes it to the static shareFile on every
 * click; the clicked view is never read.
 */
package com.beltevia.mlwg3.explorer;

import android.view.View;

/**
 * Routes a click on the share action to the info fragment.
 */
final class FileInfoShareActionListener implements View.OnClickListener
{
  final FileInfoFragment fragment;

  FileInfoShareActionListener(FileInfoFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view)
  {
    FileInfoFragment.shareFile(fragment);
  }
}
