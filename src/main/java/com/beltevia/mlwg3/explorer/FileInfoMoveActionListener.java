/*
 * Click handler that passes its fragment to the static FileInfoFragment.moveFile. It keeps no
 * state besides that reference.
 */
package com.beltevia.mlwg3.explorer;

import android.view.View;

/**
 * Routes a click on the move action to the info fragment.
 */
final class FileInfoMoveActionListener implements View.OnClickListener
{
  final FileInfoFragment fragment;

  FileInfoMoveActionListener(FileInfoFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view)
  {
    FileInfoFragment.moveFile(fragment);
  }
}
