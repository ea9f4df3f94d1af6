/*
 * ViewPager whose drag check asks a ZoomableImageView page whether it can still scroll by the
 * negated horizontal distance, so a zoomed image pans before the pager turns to another page.
 */
package com.beltevia.mlwg3.photo;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ImagePager extends ViewPager {
    private Rect clipRect = null;
    private Point screenSize;

    {
        this.screenSize = new Point();
    }

    public ImagePager(Context context) {
        super(context);
    }

    public ImagePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // A zoomed image consumes horizontal drags before the pager may page
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // For zoomable pages the checkV flag and touch coordinates are not used; other views fall
        // back to the default check.
        return v instanceof ZoomableImageView ? ((ZoomableImageView) v).canScroll(-dx) : super.canScroll(v, checkV,
                dx, x, y);
    }
}
