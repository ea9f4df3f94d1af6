/*
 * A RelativeLayout that carries any object in its public item field, so code holding the view can
 * reach the data tied to it. The constructors only pass through to RelativeLayout. The
 * four-argument constructor calls a RelativeLayout constructor that exists from Lollipop on, which
 * the TargetApi annotation marks.
 */
package com.beltevia.mlwg3.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ListItemAP extends RelativeLayout {
    public Object item;
    public ListItemAP(Context context) {
        super(context);
    }

    public ListItemAP(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListItemAP(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ListItemAP(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


}
