/*
 * Base dialog for the app's message boxes. Callers fill the public fields, usually through the
 * create factories, and attach a DialogCallback before showing it. onCreateView removes the title
 * bar and hands off to createContentView, which subclasses override to inflate their own layouts
 * while keeping the same field bindings and button rules. onResume fixes the window width before
 * the base class resumes. Results and cancellation reach the callback through setResult and
 * notifyCancel, and both do nothing when no callback is set.
 */
package com.beltevia.mlwg3.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.view.DialogButton;

public class MessageDialog
  extends DialogFragment
{
  /**
   * Null until setListener is called. Every notification path checks for null first.
   */
  protected DialogCallback listener;
  public String title;
  public String message;
  public int iconRes;
  public String cancelText;
  public String okText;
  protected ImageView iconView;
  protected TextView titleView;
  protected TextView messageView;
  protected View borderView;
  protected DialogButton cancelButton;
  protected DialogButton okButton;
  protected View buttonPanel;
  public boolean cancelHidden = false;
  public boolean okHidden = false;
  
  /**
   * Resolves the title first and then the message through BackupSettings.getString. It builds an
   * information dialog whose only button is OK.
   */
  public static MessageDialog createInfo(int messageRes, int titleRes)
  {
    String titleText = BackupSettings.getString(titleRes);
    return createInfo(BackupSettings.getString(messageRes), titleText);
  }
  
  public static MessageDialog createInfo(String message, String title)
  {
    MessageDialog dialog = new MessageDialog();
    dialog.title = title;
    dialog.message = message;
    dialog.iconRes = R.drawable.icon_information;
    // Every factory hides cancel, which leaves OK as the only button.
    dialog.cancelHidden = true;
    return dialog;
  }
  
  public static MessageDialog createError(int messageRes, int titleRes)
  {
    String titleText = BackupSettings.getString(titleRes);
    return createError(BackupSettings.getString(messageRes), titleText);
  }
  
  public static MessageDialog createError(String message, String title)
  {
    MessageDialog dialog = new MessageDialog();
    dialog.title = title;
    dialog.message = message;
    dialog.iconRes = R.drawable.icon_error;
    dialog.cancelHidden = true;
    return dialog;
  }
  
  /**
   * Builds the dialog directly because there is no String overload for the complete style. The
   * result matches the other factories except for the complete icon.
   */
  public static MessageDialog createComplete(int messageRes, int titleRes)
  {
    String titleText = BackupSettings.getString(titleRes);
    String messageText = BackupSettings.getString(messageRes);
    MessageDialog dialog = new MessageDialog();
    dialog.title = titleText;
    dialog.message = messageText;
    dialog.iconRes = R.drawable.icon_complete;
    dialog.cancelHidden = true;
    return dialog;
  }
  
  public static MessageDialog createWarning(String message, String title)
  {
    MessageDialog dialog = new MessageDialog();
    dialog.title = title;
    dialog.message = message;
    dialog.iconRes = R.drawable.icon_warning;
    dialog.cancelHidden = true;
    return dialog;
  }
  
  public static MessageDialog createWarning(int messageRes, int titleRes)
  {
    String titleText = BackupSettings.getString(titleRes);
    return createWarning(BackupSettings.getString(messageRes), titleText);
  }
  
  /**
   * Binds the shared view fields from the inflated layout, then applies each option field. The
   * fields must already hold their final values, since this method is the only place they are
   * read.
   */
  protected View createContentView(LayoutInflater inflater)
  {
    View view = inflater.inflate(R.layout.dialog_message, null);
    this.iconView = ((ImageView)view.findViewById(R.id.dlg_icon));
    this.titleView = ((TextView)view.findViewById(R.id.dlg_title));
    this.messageView = ((TextView)view.findViewById(R.id.dlg_message));
    this.borderView = view.findViewById(R.id.dlg_border2);
    this.cancelButton = ((DialogButton)view.findViewById(R.id.dlg_cancel));
    this.okButton = ((DialogButton)view.findViewById(R.id.dlg_ok));
    this.buttonPanel = view.findViewById(R.id.dlg_button_panel);
    // Any non-zero icon id is used here, while every subclass in this package requires a positive
    // id.
    if (this.iconRes != 0) {
      this.iconView.setImageResource(this.iconRes);
    } else {
      this.iconView.setVisibility(View.GONE);
    }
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
    if (!TextUtils.isEmpty(this.cancelText)) {
      this.cancelButton.setText(this.cancelText);
    }
    if (!TextUtils.isEmpty(this.okText)) {
      this.okButton.setText(this.okText);
    }
    // If both buttons are hidden, the whole row goes. Hiding just one button also hides the
    // divider. When OK is hidden, cancel gets MATCH_PARENT params so that it fills the row.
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
    this.cancelButton.setOnClickListener(new MessageCancelListener(this));
    this.okButton.setOnClickListener(new MessageNullResultListener(this));
    return view;
  }
  
  /**
   * Reports cancellation to the listener through onCancel. Does nothing when no listener is set.
   */
  protected final void notifyCancel()
  {
    if (this.listener != null) {
      this.listener.onCancel();
    }
  }
  
  /**
   * Replaces any earlier callback. Passing null silences both result and cancel notifications.
   */
  public final void setListener(DialogCallback listener)
  {
    this.listener = listener;
  }
  
  /**
   * Forwards the result to the callback's onResult, or drops it when no callback is set.
   */
  protected final void setResult(Object result)
  {
    if (this.listener != null) {
      this.listener.onResult(result);
    }
  }
  
  @Override
  public void onCancel(DialogInterface dialogInterface)
  {
    // The framework's cancel handling runs before the callback is told about the cancel.
    super.onCancel(dialogInterface);
    notifyCancel();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // No title bar, and outside touches don't dismiss.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    getDialog().setCanceledOnTouchOutside(false);
    // createContentView is the override point. The subclasses in this package replace it but keep
    // this window setup.
    return createContentView(inflater);
  }
  
  @Override
  public void onResume()
  {
    // Width is fixed at 270 scaled pixels, e.g. 810 px at a scaled density of 3.0. Height wraps
    // the content. Set before super.onResume.
    int width = (int)(getResources().getDisplayMetrics().scaledDensity * 270.0F);
    WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
    attributes.width = width;
    attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
    getDialog().getWindow().setAttributes(attributes);
    super.onResume();
  }
}
