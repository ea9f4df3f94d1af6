/*
 * Black bar whose single child is replaced on every setStatus call, with an "off" layout or an
 * "on" layout. The "on" variant gets a fixed height and a router icon chosen from the network
 * setting in BackupSettings at the time of the call.
 */
package com.beltevia.mlwg3.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.BackupSettings;

/**
 * This view shows the connection information.
 */
public class ConnectionView extends LinearLayout {

    public ConnectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.black);
    }

    public ConnectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.color.black);
    }

    public ConnectionView(Context context) {
        super(context);
        setBackgroundResource(R.color.black);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ConnectionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setBackgroundResource(R.color.black);
    }

    /**
     * The old content is removed before inflating, so repeated calls never stack children.
     */
    public final void setStatus(boolean on) {
        removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View content;
        LinearLayout.LayoutParams params;
        if (on == false) {
            // Inflated with a null parent, so the root's XML layout attributes are not applied;
            // the params below set the size instead.
            content = inflater.inflate(R.layout.view_co_status_off, null);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            content = inflater.inflate(R.layout.view_co_status_on, null);
            // Height is 43 times scaledDensity, truncated; density 2.0 gives 86 px, and 1.5 gives
            // 64 px (64.5 truncated).
            final float density = getResources().getDisplayMetrics().scaledDensity;
            final int height = (int) (43.0f * density);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  height);
            final ImageView iv = (ImageView) content.findViewById(R.id.iv_co_router);
            // The icon reflects the setting read now; it is not updated later unless setStatus
            // runs again.
            if (BackupSettings.getInstance().getNetwork().enabled) {
                iv.setImageResource(R.drawable.icon_nav_router_64);
            } else {
                iv.setImageResource(R.drawable.icon_nav_router_no_64);
            }
        }
        addView(content, params);
    }
}
