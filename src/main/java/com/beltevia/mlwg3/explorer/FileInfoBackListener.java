/*
 * Click listener that takes the file info fragment back by calling goBack on every click.
 */
package com.beltevia.mlwg3.explorer;

import android.view.View;

final class FileInfoBackListener implements View.OnClickListener
{
  final FileInfoFragment fragment;

  FileInfoBackListener(FileInfoFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view)
  {
    fragment.goBack();
  }
}
