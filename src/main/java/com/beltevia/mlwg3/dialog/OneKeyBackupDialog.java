/*
 * Shows a one-key backup prompt built from MessageDialog's options plus a terms check box, with
 * its own layout and its own cancel and submit listeners. Unlike the base dialog, it never hides
 * the icon, title or message views. When a value is missing, the view keeps whatever the layout
 * supplies.
 */
package com.beltevia.mlwg3.dialog;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.view.DialogButton;

public class OneKeyBackupDialog
  extends MessageDialog
{
  /**
   * Package-private and bound from dlg_terms in createContentView, so it is null until the view
   * exists.
   */
  CheckBox termsCheckBox;
  
  @Override
  protected final View createContentView(LayoutInflater inflater)
  {
    View view = inflater.inflate(R.layout.dialog_onekey_backup, null);
    this.iconView = ((ImageView)view.findViewById(R.id.dlg_icon));
    this.titleView = ((TextView)view.findViewById(R.id.dlg_title));
    this.messageView = ((TextView)view.findViewById(R.id.dlg_message));
    this.borderView = view.findViewById(R.id.dlg_border2);
    this.cancelButton = ((DialogButton)view.findViewById(R.id.dlg_cancel));
    this.okButton = ((DialogButton)view.findViewById(R.id.dlg_ok));
    this.buttonPanel = view.findViewById(R.id.dlg_button_panel);
    this.termsCheckBox = ((CheckBox)view.findViewById(R.id.dlg_terms));
    // A zero or negative id leaves the icon that the layout supplies.
    if (this.iconRes > 0) {
      this.iconView.setImageResource(this.iconRes);
    }
    if (!TextUtils.isEmpty(this.title)) {
      this.titleView.setText(this.title);
    }
    if (!TextUtils.isEmpty(this.message)) {
      this.messageView.setText(this.message);
    }
    if (!TextUtils.isEmpty(this.cancelText)) {
      this.cancelButton.setText(this.cancelText);
    }
    if (!TextUtils.isEmpty(this.okText)) {
      this.okButton.setText(this.okText);
    }
    // Button rules match the base dialog. If both buttons are hidden the row is dropped. If one is
    // hidden the divider is dropped too, and a lone cancel button is stretched to fill the row.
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
    this.cancelButton.setOnClickListener(new OneKeyBackupCancelListener(this));
    this.okButton.setOnClickListener(new OneKeyBackupSubmitListener(this));
    return view;
  }
}
