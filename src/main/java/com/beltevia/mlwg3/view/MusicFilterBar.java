/*
 * Shows a black two-part filter bar: a text label on the left half, an icon on the right half, and
 * a thin theme-coloured divider under whichever half is selected. updateSelection is the single
 * path for changing the selection. It recolours the label, swaps the icon, marks the layout as
 * stale so onLayout moves the divider, and then reports the new state to the listener. onMeasure
 * gives every child exactly half the bar's width, and onLayout places the children from those
 * measured sizes.
 */
package com.beltevia.mlwg3.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.mlwg3.R;

public class MusicFilterBar extends FrameLayout
{
    private TextView label;
    private ImageView icon;
    private View divider;
    private FilterListener listener;
    /**
     * True means the left (label) half is selected. It is written by updateSelection; assigning it
     * directly skips the recolouring, the relayout and the listener call.
     */
    public boolean selected = true;
    /**
     * Set by updateSelection so the next onLayout repositions the children even though the bar's
     * own bounds did not change.
     */
    private boolean layoutPending;

    public MusicFilterBar(Context context)
    {
        super(context);
        setup();
    }

    public MusicFilterBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setup();
    }

    public MusicFilterBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setup();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MusicFilterBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);
        setup();
    }

    private void setup()
    {
        setBackgroundColor(Color.BLACK);

        label = new TextView(getContext());
        icon = new ImageView(getContext());
        divider = new View(getContext());

        // Added in this order, so the divider is drawn last, on top of the bottom edge of the
        // label or icon it overlaps.
        addView(label);
        addView(icon);
        addView(divider);

        label.setTextColor(getResources().getColor(R.color.theme));
        label.setText(R.string.all_music);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.getPaint().setFakeBoldText(true);

        icon.setImageResource(R.drawable.b_6_favorites);
        icon.setScaleType(ImageView.ScaleType.CENTER);

        divider.setBackgroundResource(R.color.theme);

        // Each click listener receives this bar rather than a callback, so it can act on the bar
        // directly.
        label.setOnClickListener(new MusicFilterAllListener(this));
        icon.setOnClickListener(new MusicFilterFavoritesListener(this));

        // Runs while listener is still null, so no onFilterChanged callback fires during
        // construction.
        updateSelection(true);
    }

    void updateSelection(boolean select)
    {
        selected = select;
        // A selection change leaves the bar's bounds alone, so onLayout would get changed ==
        // false. Without this flag the divider would stay under the old half.
        layoutPending = true;

        if (selected)
        {
            label.setTextColor(getResources().getColor(R.color.theme));
            icon.setImageResource(R.drawable.b_6_favorites);
        }
        else
        {
            label.setTextColor(Color.WHITE);
            icon.setImageResource(R.drawable.b_6_favorites_select);
        }

        requestLayout();

        // The listener is optional. Without one, the change only updates the bar's own look.
        if (listener != null)
        {
            listener.onFilterChanged(selected);
        }
    }

    public final void setListener(FilterListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // When nothing changed and no relayout is pending, the children keep their previous
        // positions.
        if (changed || layoutPending)
        {
            layoutPending = false;

            int w = right - left;
            int h = bottom - top;
            int cl, cr, cb;

            cr = label.getMeasuredWidth();
            cb = label.getMeasuredHeight();
            label.layout(0, 0, cr, cb);

            cl = icon.getMeasuredWidth();
            cb = icon.getMeasuredHeight();
            // The icon starts where the label's measured width ends and runs to the right edge.
            // For a width of 1081 px, the halves measure 540, so the label covers 0–540 and the
            // icon covers 540–1081, absorbing the odd pixel.
            icon.layout(cl, 0, w, cb);

            cr = divider.getMeasuredWidth();
            cb = divider.getMeasuredHeight();

            // The divider sits under the selected half
            if (selected)
            {
                divider.layout(0, h - cb, cr, h);
            }
            else
            {
                // When the right half is selected, the divider is pushed right by its own width
                // (half the bar) and stretched to the right edge.
                divider.layout(cr, h - cb, w, h);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int sizeWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        float density = getResources().getDisplayMetrics().scaledDensity;

        int modeHeight = View.MeasureSpec.getMode(heightMeasureSpec);

        // Without an exact height from the parent, the bar uses 40 × scaledDensity. For example, a
        // scaledDensity of 3.0 gives 120 px.
        if (modeHeight == View.MeasureSpec.UNSPECIFIED || modeHeight == View.MeasureSpec.AT_MOST)
        {
            sizeHeight = (int)(40.0f * density);
        }

        label.measure(View.MeasureSpec.makeMeasureSpec(sizeWidth / 2, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(sizeHeight, View.MeasureSpec.EXACTLY));
        icon.measure(View.MeasureSpec.makeMeasureSpec(sizeWidth / 2, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(sizeHeight, View.MeasureSpec.EXACTLY));
        // The divider is half the bar wide and 3 × scaledDensity tall, so 9 px at a scaledDensity
        // of 3.0.
        divider.measure(View.MeasureSpec.makeMeasureSpec(sizeWidth / 2, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int)(3.0f * density), View.MeasureSpec.EXACTLY));

        setMeasuredDimension(sizeWidth, sizeHeight);
    }
}
