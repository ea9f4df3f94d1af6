/*
 * Cancel button handler for the AP bridging dialog. It reports the cancel to the dialog's listener
 * and then closes the dialog.
 */
package com.beltevia.mlwg3.dialog;

import android.view.View;

final class APBridgingCancelListener
  implements View.OnClickListener
{
  final APBridgingDialog dialog;
  
  APBridgingCancelListener(APBridgingDialog dialog)
  {
    this.dialog = dialog;
  }
  
  /**
   * Notifies the listener before dismissing. A dismiss() call does not trigger onCancel, so the
   * listener is notified once.
   */
  @Override
  public final void onClick(View view)
  {
    this.dialog.notifyCancel();
    this.dialog.dismiss();
  }
}
