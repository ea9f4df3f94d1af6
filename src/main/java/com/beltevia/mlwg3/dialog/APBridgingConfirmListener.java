/*
 * Confirm button handler for the AP bridging dialog. It builds or updates a Device from the inputs
 * and checks the SSID or password rule. On success it hands the Device to setResult and closes the
 * dialog; a failed check returns without dismissing.
 */
package com.beltevia.mlwg3.dialog;

import android.text.TextUtils;
import android.view.View;

import com.beltevia.mlwg3.discovery.Device;

final class APBridgingConfirmListener
  implements View.OnClickListener
{
  final APBridgingDialog dialog;
  
  APBridgingConfirmListener(APBridgingDialog dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public final void onClick(View view)
  {
    // With no preset config, a new Device is built from the fields. An empty SSID keeps the dialog
    // open, and ready is true only if a password was typed.
    Device device = this.dialog.apConfig;
    if (device == null)
    {
      device = new Device();
      device.ssid = this.dialog.ssidInput.getText().toString();
      device.password = this.dialog.passwordInput.getText().toString();
      device.secured = !TextUtils.isEmpty(device.password);
      if (TextUtils.isEmpty(device.ssid)) {
        return;
      }
    }
    else
    {
      // A preset config is updated in place. If it is ready, an empty password keeps the dialog
      // open.
      device.password = this.dialog.passwordInput.getText().toString();
      if ((device.secured) && (TextUtils.isEmpty(device.password))) {
        return;
      }
    }
    // The result is set before dismiss, the same order the cancel path uses for notifyCancel.
    this.dialog.setResult(device);
    this.dialog.dismiss();
  }
}
