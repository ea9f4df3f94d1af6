/*
 * Click handler that passes its fragment to the static FileInfoFragment.renameFile. It keeps no
 * state besides that reference.
 */
package com.beltevia.mlwg3.explorer;

import android.view.View;

/**
 * Routes a click on the rename action to the info fragment.
 */
final class FileInfoRenameActionListener implements View.OnClickListener
{
  final FileInfoFragment fragment;

  FileInfoRenameActionListener(FileInfoFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view)
  {
    FileInfoFragment.renameFile(fragment);
  }
}
