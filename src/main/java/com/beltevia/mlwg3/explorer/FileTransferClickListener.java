/*
 * Click listener that sends its transfer fragment back by calling goBack on every click.
 */
package com.beltevia.mlwg3.explorer;

import android.view.View;

final class FileTransferClickListener implements View.OnClickListener
{
  final FileTransferFragment fragment;

  FileTransferClickListener(FileTransferFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view)
  {
    fragment.goBack();
  }
}
