/*
 * Relative layout that recolors its leaf descendants while touched. DOWN gives every TextView the
 * theme color and every ImageView a theme-colored SRC_ATOP filter, and UP or CANCEL resets them.
 * The walk recurses through nested ViewGroups, and the event still goes to RelativeLayout's own
 * handling afterward.
 */
package com.beltevia.mlwg3.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevia.mlwg3.R;

/**
 * Container that tints its texts and images with the theme color while touched.
 */
public class HighlightedRelativeLayout extends RelativeLayout {

    public HighlightedRelativeLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public HighlightedRelativeLayout(Context context) {
        super(context);
    }

    public HighlightedRelativeLayout(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

    /**
     * Depth-first over all descendants; ViewGroups are only recursed into and never tinted
     * themselves. Resetting uses fixed black text and no filter, not the colors a child had before
     * the touch.
     */
    private void applyHighlight(ViewGroup vg, boolean on) {
        final int count = vg.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = vg.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyHighlight((ViewGroup) child, on);
            } else {
                // SRC_ATOP keeps each image's alpha, so shapes stay visible and only their color
                // becomes the theme color.
                final int overlayColor = getResources().getColor(R.color.theme);
                if (child instanceof TextView) {
                    TextView tv = (TextView) child;
                    if (on) {
                        tv.setTextColor(overlayColor);
                    } else {
                        tv.setTextColor(Color.BLACK);
                    }
                }
                if (child instanceof ImageView) {
                    ImageView iv = (ImageView) child;
                    if (on) {
                        iv.setColorFilter(new PorterDuffColorFilter(overlayColor, PorterDuff.Mode.SRC_ATOP));
                    } else {
                        iv.setColorFilter(null);
                    }
                }
            }
        }
    }

    /**
     * The highlight stays on through MOVE events, even outside the bounds, until UP or CANCEL
     * clears it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                applyHighlight(this, true);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                applyHighlight(this, false);
                break;
        }
        return super.onTouchEvent(e);
    }
}
