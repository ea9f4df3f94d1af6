/*
 * Shows a dialog for joining a device to an access point. It inflates its own layout but reuses
 * MessageDialog's fields, options and button rules, and adds an SSID field and a password box.
 * Whether those two inputs appear depends on apConfig, which is read once while the view is built,
 * so it must be set before the dialog is shown. Cancel and OK each get a listener object that is
 * given this dialog.
 */
package com.beltevia.mlwg3.dialog;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.discovery.Device;
import com.beltevia.mlwg3.view.DialogButton;
import com.beltevia.mlwg3.view.PasswordBox;

public class APBridgingDialog
  extends MessageDialog
{
  /**
   * Preset network, or null for manual entry. When it is null the password box stays shown,
   * because only a non-null config is checked for secured.
   */
  public Device apConfig;
  protected EditText ssidInput;
  protected PasswordBox passwordInput;
  
  @Override
  protected final View createContentView(LayoutInflater inflater)
  {
    View view = inflater.inflate(R.layout.dialog_ap_bridging, null);
    this.iconView = ((ImageView)view.findViewById(R.id.dlg_icon));
    this.titleView = ((TextView)view.findViewById(R.id.dlg_title));
    this.messageView = ((TextView)view.findViewById(R.id.dlg_message));
    this.borderView = view.findViewById(R.id.dlg_border2);
    this.cancelButton = ((DialogButton)view.findViewById(R.id.dlg_cancel));
    this.okButton = ((DialogButton)view.findViewById(R.id.dlg_ok));
    this.buttonPanel = view.findViewById(R.id.dlg_button_panel);
    this.passwordInput = ((PasswordBox)view.findViewById(R.id.dlg_ap_password));
    this.ssidInput = ((EditText)view.findViewById(R.id.dlg_ap_ssid));
    // The password is masked, with the eye toggle to show it.
    this.passwordInput.setPasswordVisible(true);
    // Only a positive icon id is shown. Zero or negative hides the icon.
    if (this.iconRes > 0) {
      this.iconView.setImageResource(this.iconRes);
    } else {
      this.iconView.setVisibility(View.GONE);
    }
    // The title and message views are removed from the layout, not left blank, when their strings
    // are null or empty.
    if (TextUtils.isEmpty(this.title)) {
      this.titleView.setVisibility(View.GONE);
    } else {
      this.titleView.setText(this.title);
    }
    if (TextUtils.isEmpty(this.message)) {
      this.messageView.setVisibility(View.GONE);
    } else {
      this.messageView.setText(this.message);
    }
    // With no preset config the user must type an SSID. With one, the SSID field is hidden and the
    // password field stays only if the network is secured.
    if (this.apConfig == null)
    {
      this.ssidInput.setVisibility(View.VISIBLE);
    }
    else
    {
      this.ssidInput.setVisibility(View.GONE);
      if (!this.apConfig.secured) {
        this.passwordInput.setVisibility(View.GONE);
      }
    }
    if (!TextUtils.isEmpty(this.cancelText)) {
      this.cancelButton.setText(this.cancelText);
    }
    if (!TextUtils.isEmpty(this.okText)) {
      this.okButton.setText(this.okText);
    }
    // If both buttons are hidden, the whole panel goes. Hiding only one button also hides the
    // divider between them, and with OK gone, cancel is stretched to fill the panel.
    if ((this.cancelHidden) && (this.okHidden))
    {
      this.buttonPanel.setVisibility(View.GONE);
    }
    else
    {
      if (this.cancelHidden)
      {
        this.cancelButton.setVisibility(View.GONE);
        this.borderView.setVisibility(View.GONE);
      }
      if (this.okHidden)
      {
        this.okButton.setVisibility(View.GONE);
        this.borderView.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.cancelButton.setLayoutParams(params);
      }
    }
    this.cancelButton.setOnClickListener(new APBridgingCancelListener(this));
    this.okButton.setOnClickListener(new APBridgingConfirmListener(this));
    return view;
  }
}
