/*
 * On a transfer bar click, calls GadgetView.setReversed with false when the bar is compact, or
 * else asks the gadget listener to open transfers.
 */
package com.beltevia.mlwg3.view;

import android.view.View;

final class TransferClickListener implements View.OnClickListener
{
  final TransferBar bar;

  TransferClickListener(TransferBar transferBar)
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
      bar.gadgetView.listener.openTransfers();
    }
  }
}
