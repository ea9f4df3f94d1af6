/*
 * Shows a progress dialog built on MessageDialog's options, with its own layout, a progress bar,
 * and its own cancel and OK listeners. The bar field is public and stays null until
 * createContentView runs.
 */
package com.beltevia.mlwg3.dialog;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.view.DialogButton;

public class ProgressDialog
  extends MessageDialog
{
  public ProgressBar progressBar;
  
  @Override
  protected final View createContentView(LayoutInflater inflater)
  {
    View view = inflater.inflate(R.layout.dialog_progress, null);
    this.iconView = ((ImageView)view.findViewById(R.id.dlg_icon));
    this.titleView = ((TextView)view.findViewById(R.id.dlg_title));
    this.messageView = ((TextView)view.findViewById(R.id.dlg_message));
    this.borderView = view.findViewById(R.id.dlg_border2);
    this.cancelButton = ((DialogButton)view.findViewById(R.id.dlg_cancel));
    this.okButton = ((DialogButton)view.findViewById(R.id.dlg_ok));
    this.buttonPanel = view.findViewById(R.id.dlg_button_panel);
    this.progressBar = ((ProgressBar)view.findViewById(R.id.dlg_progress));
    // Progress runs from 0 to 10000, so each unit is a hundredth of a percent: a value of 2500
    // shows a quarter.
    this.progressBar.setMax(10000);
    if (this.iconRes > 0) {
      this.iconView.setImageResource(this.iconRes);
    } else {
      this.iconView.setVisibility(View.GONE);
    }
    // Title and message are set even when empty, so their views always stay in the layout.
    this.titleView.setText(this.title);
    this.messageView.setText(this.message);
    if (!TextUtils.isEmpty(this.cancelText)) {
      this.cancelButton.setText(this.cancelText);
    }
    if (!TextUtils.isEmpty(this.okText)) {
      this.okButton.setText(this.okText);
    }
    // If both buttons are hidden the row is dropped. If only one is hidden, the divider is dropped
    // as well.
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
        // When OK is hidden, cancel is stretched with RelativeLayout params, where the other
        // dialogs in this package use LinearLayout ones.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.cancelButton.setLayoutParams(params);
      }
    }
    this.cancelButton.setOnClickListener(new ProgressCancelListener(this));
    this.okButton.setOnClickListener(new ProgressNullResultListener(this));
    return view;
  }
}
