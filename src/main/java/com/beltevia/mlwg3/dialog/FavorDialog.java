/*
 * Shows a confirmation that an item was added to or removed from favorites, as an icon above white
 * text on a transparent window. The removed flag picks which icon and text are shown and must be
 * set before the view is created. onCreateView builds the layout and creates the Handler, and
 * onResume then posts dismissRunnable to run 1200 ms later. onResume therefore depends on
 * onCreateView having already run.
 */
package com.beltevia.mlwg3.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevia.mlwg3.R;

public class FavorDialog
  extends DialogFragment
{
  ImageView iconView;
  private LinearLayout layout;
  private TextView textView;
  /**
   * Read only when the layout is first built, so changing it later has no effect on a layout that
   * is already cached.
   */
  public boolean removed = false;
  private Handler handler = null;
  private Runnable dismissRunnable = new FavorDismissTask(this);
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Reuses the layout built on the first call, so the icon, text and handler from that call stay
    // in place.
    if (this.layout != null) {
      return this.layout;
    }
    // Transparent background, no title bar, and outside taps don't dismiss.
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    getDialog().setCanceledOnTouchOutside(false);
    this.layout = new LinearLayout(inflater.getContext());
    this.layout.setOrientation(LinearLayout.VERTICAL);
    this.layout.setGravity(Gravity.CENTER_HORIZONTAL);
    this.iconView = new ImageView(inflater.getContext());
    this.iconView.setBackgroundColor(Color.TRANSPARENT);
    this.textView = new TextView(inflater.getContext());
    this.textView.setGravity(Gravity.CENTER);
    this.textView.setTextColor(Color.WHITE);
    this.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
    if (this.removed)
    {
      this.iconView.setImageResource(R.drawable.b_6_remove_from_favorite);
      this.textView.setText(R.string.removed_from_favoritate);
    }
    else
    {
      this.iconView.setImageResource(R.drawable.b_6_add_to_favorite);
      this.textView.setText(R.string.saved_to_favorite);
    }
    this.layout.addView(this.iconView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    this.layout.addView(this.textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    this.handler = new Handler();
    return this.layout;
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    // Each resume posts the task again with the same 1200 ms delay.
    this.handler.postDelayed(this.dismissRunnable, 1200L);
  }
}
