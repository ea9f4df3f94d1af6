/*
 * Click handler that passes its fragment to the static FileInfoFragment.copyFile. It keeps no
 * state besides that reference.
 */
package com.beltevia.mlwg3.explorer;

import android.view.View;

/**
 * Routes a click on the copy action to the info fragment.
 */
final class FileInfoCopyActionListener implements View.OnClickListener
{
  final FileInfoFragment fragment;

  FileInfoCopyActionListener(FileInfoFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view)
  {
    FileInfoFragment.copyFile(fragment);
  }
}
