/*
 * Shows a dialog with one text field, a PasswordBox, under MessageDialog's title, message and
 * buttons. Callers set text, hint and passwordVisible before showing the dialog, because
 * createContentView reads them only once. The input field is public, and cancel and submit each go
 * to their own listener.
 */
package com.beltevia.mlwg3.dialog;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.view.DialogButton;
import com.beltevia.mlwg3.view.PasswordBox;

public class SingleInputDialog
  extends MessageDialog
{
  /**
   * Bound in createContentView, so it is null before the view is created.
   */
  public PasswordBox input;
  public String text;
  public String hint;
  public boolean passwordVisible = false;
  
  @Override
  protected final View createContentView(LayoutInflater inflater)
  {
    View view = inflater.inflate(R.layout.dialog_single_input, null);
    this.iconView = ((ImageView)view.findViewById(R.id.dlg_icon));
    this.titleView = ((TextView)view.findViewById(R.id.dlg_title));
    this.messageView = ((TextView)view.findViewById(R.id.dlg_message));
    this.borderView = view.findViewById(R.id.dlg_border2);
    this.cancelButton = ((DialogButton)view.findViewById(R.id.dlg_cancel));
    this.okButton = ((DialogButton)view.findViewById(R.id.dlg_ok));
    this.buttonPanel = view.findViewById(R.id.dlg_button_panel);
    this.input = ((PasswordBox)view.findViewById(R.id.dlg_input));
    if (this.iconRes > 0) {
      this.iconView.setImageResource(this.iconRes);
    } else {
      this.iconView.setVisibility(View.GONE);
    }
    if (TextUtils.isEmpty(this.title))
    {
      this.titleView.setVisibility(View.GONE);
    }
    else
    {
      // When there is a title, its view is made visible explicitly instead of relying on the
      // layout's default.
      this.titleView.setVisibility(View.VISIBLE);
      this.titleView.setText(this.title);
    }
    // A null or empty hint keeps whatever hint the layout gives the field.
    if (!TextUtils.isEmpty(this.hint)) {
      this.input.setHint(this.hint);
    }
    this.messageView.setText(this.message);
    if (TextUtils.isEmpty(this.message)) {
      this.messageView.setVisibility(View.GONE);
    }
    // Input is masked, with the eye toggle, only when passwordVisible is true (default false).
    this.input.setPasswordVisible(this.passwordVisible);
    // Prefills the field only when text is non-empty. Otherwise the field keeps the layout's
    // initial content.
    if (!TextUtils.isEmpty(this.text)) {
      this.input.setText(this.text);
    }
    if (!TextUtils.isEmpty(this.cancelText)) {
      this.cancelButton.setText(this.cancelText);
    }
    if (!TextUtils.isEmpty(this.okText)) {
      this.okButton.setText(this.okText);
    }
    // If both buttons are hidden the row is dropped. Hiding one also drops the divider, and a lone
    // cancel button is stretched to MATCH_PARENT.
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
    this.cancelButton.setOnClickListener(new InputCancelListener(this));
    this.okButton.setOnClickListener(new InputSubmitListener(this));
    return view;
  }
}
