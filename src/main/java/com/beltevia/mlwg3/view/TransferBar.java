/*
 * Transfer progress bar shown inside GadgetView, with an icon, a cancel button, a count text and a
 * horizontal progress bar fed from the FileActionManager singleton. onMeasure sets compact mode
 * when the width is under 84 sp, hiding the text and the bar and swapping the cancel image for an
 * arrow. onLayout then places the children in compact, single-row (under 60 sp tall) or two-row
 * form. refresh reads the manager's current item, while bindTask takes a given TransferState; both
 * build the same count text and scale a fractional progress to the 0 to 10000 bar range.
 */
package com.beltevia.mlwg3.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.fileops.FileActionManager;
import com.beltevia.mlwg3.fileops.TransferState;
import com.beltevia.mlwg3.files.FileUtils;

final class TransferBar extends FrameLayout
{
  private ImageView iconView;
  private BarButton cancelButton;
  private TextView countView;
  private ProgressBar progressBar;
  
  /**
   * Owner gadget, reached by CancelClickListener and TransferClickListener.
   */
  final GadgetView gadgetView;
  
  /**
   * Set in onMeasure from the width and read by onLayout and both click listeners.
   */
  boolean compact = false;
  
  public TransferBar(GadgetView gadgetView, Context context)
  {
    super(context);
    
    this.gadgetView = gadgetView;
    
    iconView = new ImageView(this.getContext());
    cancelButton = new BarButton(this.getContext());
    countView = new TextView(this.getContext());
    progressBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleHorizontal);
    
    progressBar.setIndeterminate(false);
    progressBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.progress_bar));
    // When FileUtils.hasLollipop() is false, the platform's horizontal indeterminate drawable is
    // set explicitly.
    if (!FileUtils.hasLollipop())
      progressBar.setIndeterminateDrawable(this.getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));

    iconView.setPadding(0, 0, 0, 0);
    cancelButton.setPadding(0, 0, 0, 0);

    this.addView(iconView);
    this.addView(cancelButton);
    this.addView(countView);
    this.addView(progressBar);
    iconView.setImageResource(R.drawable.b_9_transport);
    cancelButton.setImageResource(R.drawable.b_4_photo_close);
    cancelButton.setPressedResource(R.drawable.b_4_photo_close_push);

    countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
    countView.setTextColor(this.getResources().getColor(R.color.white));
    countView.setGravity(Gravity.CENTER_VERTICAL);


    // Progress is a fraction of 1 scaled to 10000, so 0.25 becomes 2500.
    progressBar.setMax(10000);

    cancelButton.setOnClickListener(new CancelClickListener(this));
    this.setOnClickListener(new TransferClickListener(this));
  }
  
  /**
   * Rebuilds the count text and the progress bar from the manager's current item; with no current
   * item only the count text is set.
   */
  public final void refresh()
  {
    int completedItemsCount = FileActionManager.getInstance().getCompletedItems().size();
    int queuedItemsCount = FileActionManager.getInstance().getQueuedItems().size();
    int order;
    // With 5 completed and 2 queued, order is 5 - 2 + 1 = 4, so the text is "4/5"; with none
    // queued it is "0/5".
    if (queuedItemsCount > 0)
      order = completedItemsCount - queuedItemsCount + 1;
    else
      order = queuedItemsCount;
    String countText = String.valueOf(order) + "/" + String.valueOf(completedItemsCount);
    TransferState currentState = FileActionManager.getInstance().getCurrentItem();
    if (currentState != null)
    {
      // Keeps the bar's indeterminate mode equal to the state's finished flag, calling the setter
      // only when the two differ.
      if (currentState.finished != progressBar.isIndeterminate())
        progressBar.setIndeterminate(currentState.finished);
      if (!currentState.finished)
      {
        // Progress 0.4567 turns "4/5" into "4/5(45.7%)" and sets the bar to 4567.
        countText = String.format("%s(%.1f%%)", countText, currentState.progress * 100);
        progressBar.setProgress((int)(currentState.progress * 10000));
      }
    }
    countView.setText(countText);
  }
  
  /**
   * Same as refresh, but it uses the given state instead of asking the manager for the current
   * item; a null state sets only the count text.
   */
  public final void bindTask(TransferState state)
  {
    int completedItemsCount = FileActionManager.getInstance().getCompletedItems().size();
    int queuedItemsCount = FileActionManager.getInstance().getQueuedItems().size();
    int order;
    if (queuedItemsCount > 0)
      order = completedItemsCount - queuedItemsCount + 1;
    else
      order = queuedItemsCount;
    String countText = String.valueOf(order) + "/" + String.valueOf(completedItemsCount);
    if (state != null)
    {
      if (state.finished != progressBar.isIndeterminate())
        progressBar.setIndeterminate(state.finished);
      if (!state.finished)
      {
        countText = String.format("%s(%.1f%%)", countText, state.progress * 100);
        progressBar.setProgress((int)(state.progress * 10000));
      }
    }
    countView.setText(countText);
  }
  
  @Override
  protected final void onLayout(boolean changed, int l, int t, int r, int b)
  {
    // Children are placed only when the bar's bounds change, so a change in compact mode at the
    // same size keeps their earlier positions.
    if (changed)
    {
      float density = this.getResources().getDisplayMetrics().scaledDensity;
      int width = r - l;
      int height = b - t;

      if (this.compact)
      {
        int center = height / 2;
        // Half the space left after the icon and the button, so the pair is centred.
        int margin = (width - this.iconView.getMeasuredWidth() - this.cancelButton.getMeasuredWidth()) / 2;

        {
          l = margin;
          r = l + this.iconView.getMeasuredWidth();
          t = center - this.iconView.getMeasuredHeight() / 2;
          b = t + this.iconView.getMeasuredHeight();

          this.iconView.layout(l, t, r, b);
        }

        {
          // The cancel button, now a right arrow, starts 1 px after the icon; r still holds the
          // icon's right edge.
          l = r + 1;
          r = l + this.cancelButton.getMeasuredWidth();
          t = center - this.cancelButton.getMeasuredHeight() / 2;
          b = t + this.cancelButton.getMeasuredHeight();

          this.cancelButton.layout(l, t, r, b);
        }
      }
      else if (height < 60 * density)
      {
        int center = height / 2;
        int margin = (int)(20 * density);

        {
          l = margin;
          r = l + this.iconView.getMeasuredWidth();
          t = center - this.iconView.getMeasuredHeight() / 2;
          b = t + this.iconView.getMeasuredHeight();

          this.iconView.layout(l, t, r, b);
        }

        {
          r = (int) (width - 20 * density);
          l = r - this.cancelButton.getMeasuredWidth();
          t = center - this.cancelButton.getMeasuredHeight() / 2;
          b = t + this.cancelButton.getMeasuredHeight();

          this.cancelButton.layout(l, t, r, b);
        }

        // The count text gets a fixed box 100 sp wide and 20 sp tall, 10 sp past the icon and
        // centred vertically.
        l = (int) (iconView.getMeasuredWidth() + margin + 10 * density);
        t = (int) (center - 10 * density);
        r = (int) (l + 100 * density);
        b = (int) (center + 10 * density);
        this.countView.layout(l, t, r, b);
        
        // The progress bar starts 10 sp after the count box and ends 10 sp before the cancel
        // button; r is clamped so the width never goes negative.
        l = (int) (l + 110 * density);
        r = (int) (cancelButton.getLeft() - 10 * density);
        this.progressBar.getMeasuredWidth();
        t = center - (int)(3 * density) / 2;
        b = t + (int)(3 * density);
        if (r < l)
          r = l;
        this.progressBar.layout(l, t, r, b);

      }
      else
      {
        {
          int margin = (int) (20 * density);

          l = margin;
          r = l + this.iconView.getMeasuredWidth();
          t = (int) (30 * density) - this.iconView.getMeasuredHeight() / 2;
          b = t + this.iconView.getMeasuredHeight();

          this.iconView.layout(l, t, r, b);
        }

        {
          r = (int) (width - 20 * density);
          l = r - this.cancelButton.getMeasuredWidth();
          t = (int) (30 * density) - this.cancelButton.getMeasuredHeight() / 2;
          b = t + this.cancelButton.getMeasuredHeight();

          this.cancelButton.layout(l, t, r, b);
        }

        l = (int) (iconView.getRight() + 10 * density);
        // The count box is 20 sp tall, centred on the 30 sp row shared with the icon and the
        // cancel button.
        t = (int) ((int) (30 * density) - 10 * density);
        r = (int) (cancelButton.getLeft() - 10 * density);
        b = (int) ((int) (30 * density) + 10 * density);
        countView.layout(l, t, r, b);
        
        this.progressBar.getMeasuredWidth();
        int pbheight = (int)(3 * density);
        l = (int)(20 * density);
        // The 3 sp progress bar is centred 24 sp above the bottom and spans the width between 20
        // sp margins.
        t = (int)(height - 24 * density) - pbheight / 2;
        this.progressBar.layout(l, t, width - l, t + pbheight);
      }
    }
  }
  
  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int w = MeasureSpec.getSize(widthMeasureSpec);
    int h = MeasureSpec.getSize(heightMeasureSpec);
    
    float density = this.getResources().getDisplayMetrics().scaledDensity;

    // The same 84 sp threshold as MusicControlBar; at scaledDensity 2 any width under 168 px is
    // compact.
    if (w < 84 * density)
      this.compact = true;
    else
      this.compact = false;
    
    if (this.compact)
    {
      this.cancelButton.setImageResource(R.drawable.a_9_arrow_right);
      this.cancelButton.setPressedResource(-1);
      
      this.progressBar.setVisibility(GONE);
      this.countView.setVisibility(GONE);
    }
    else
    {
      this.cancelButton.setImageResource(R.drawable.b_4_photo_close);
      this.cancelButton.setPressedResource(R.drawable.b_4_photo_close_push);
      
      this.countView.setVisibility(VISIBLE);
      this.progressBar.setVisibility(VISIBLE);
    }
    
    this.iconView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
    this.cancelButton.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
    this.progressBar.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
    // The count text is measured at exactly 20 sp tall, matching the 20 sp boxes that onLayout
    // gives it.
    this.countView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec((int)(20 * density), MeasureSpec.EXACTLY));

    this.setMeasuredDimension(w, h);
    
  }
}
