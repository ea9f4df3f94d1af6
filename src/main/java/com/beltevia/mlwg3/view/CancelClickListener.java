/*
 * On a click of the transfer bar's cancel button, calls GadgetView.setReversed with false when the
 * bar is compact; otherwise it shows a warning dialog whose callback cancels the transfer through
 * FileActionManager.
 */
package com.beltevia.mlwg3.view;

import android.view.View;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.dialog.MessageDialog;

final class CancelClickListener implements View.OnClickListener
{
  final TransferBar bar;

  CancelClickListener(TransferBar transferBar)
  {
    this.bar = transferBar;
  }

  @Override
  public final void onClick(View v)
  {
    if (bar.compact)
    {
      GadgetView.setReversed(bar.gadgetView, false);
    }
    else
    {
      MessageDialog dialog = MessageDialog.createWarning(R.string.do_you_want_to_cancel_transfer, R.string.warning);
      dialog.cancelHidden = false;
      dialog.setListener(new CancelDialogCallback(bar));
      // The gadget's listener is cast to BaseFragment to reach a fragment manager, so in the
      // full-size bar that listener must be a BaseFragment.
      dialog.show(((BaseFragment) bar.gadgetView.listener).getFragmentManager(), "MessageDialog");
    }
  }
}
