/*
 * Click handler that passes its fragment to the static FileInfoFragment.deleteFile. It keeps no
 * state besides that reference.
 */
package com.beltevia.mlwg3.explorer;

import android.view.View;

/**
 * Routes a click on the delete action to the info fragment.
 */
final class FileInfoDeleteActionListener implements View.OnClickListener
{
  final FileInfoFragment fragment;

  FileInfoDeleteActionListener(FileInfoFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view)
  {
    FileInfoFragment.deleteFile(fragment);
  }
}
