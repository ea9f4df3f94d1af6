package com.beltevia.mlwg3.view;

import com.beltevia.mlwg3.dialog.DialogCallback;
import com.beltevia.mlwg3.fileops.FileActionManager;

final class CancelDialogCallback implements DialogCallback
{
  final TransferBar transferBar;

  CancelDialogCallback(TransferBar bar)
  {
    this.transferBar = bar;
  }

  @Override
  public final void onCancel()
  {
  }

  /**
   * The transfer is cancelled here, on OK; onCancel does nothing.
   */
  @Override
  public final void onResult(Object result)
  {
    FileActionManager.getInstance().cancel();
  }
}
