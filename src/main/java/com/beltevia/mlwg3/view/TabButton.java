/*
 * A footer tab button: a vertical LinearLayout wrapping an inner layout with an icon above a small
 * white label. It intercepts every touch from its children and swaps between the pressed and
 * normal icon resources on down, up and cancel. It then hands the event to the standard View
 * handling, which manages the pressed state and clicks. setEnabled tints the label and icon with
 * the border color when disabled and restores them when enabled.
 */
package com.beltevia.mlwg3.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevia.mlwg3.R;

public class TabButton extends LinearLayout {

    /**
     * Zero, the default, means unset. The touch handling swaps icons only for positive resource
     * ids.
     */
    private int pressedIconRes;
    private int normalIconRes;
    private LinearLayout contentLayout;
    private ImageView iconView;
    private TextView labelView;
    private boolean selected = false;
    
    public TabButton(Context context) {
        super(context);
        initViews();
    }
    
    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    
    public TabButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }
    
    /**
     * The outer layout centres its content. The inner layout and both children match the button's
     * width, and the label text is centred within that width.
     */
    private void initViews() {
        //内容居中
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        //LinearLayout子视图垂直排列
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(VERTICAL);
        contentLayout.setGravity(Gravity.NO_GRAVITY);
        this.addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        iconView = new ImageView(getContext());
        labelView = new TextView(getContext());
        labelView.setTextColor(Color.WHITE);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        labelView.setGravity(Gravity.CENTER);

        contentLayout.addView(iconView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        contentLayout.addView(labelView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }


    /**
     * The normal icon is the one restored when a press ends.
     */
    public final void setNormalIcon(int resid) {
        normalIconRes = resid;
        iconView.setImageResource(resid);
    }

    /**
     * Stored only. It is shown from ACTION_DOWN until ACTION_UP or ACTION_CANCEL restores the
     * normal icon.
     */
    public final void setPressedIcon(int resid) {
        pressedIconRes = resid;
    }
    
    public final void setLabelResource(int labelRes) {
        labelView.setText(labelRes);
    }
    
    /**
     * Intercepting every event routes all touches to this view's onTouchEvent. The icon swap then
     * happens wherever in the button the press lands, and the children never handle touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	final int action = event.getAction();
    	// A disabled button returns false without consuming the gesture, so the icon never changes
    	// while it is disabled.
    	if (!this.isEnabled()) {
    		return false;
    	}

        if(action == MotionEvent.ACTION_DOWN) {
           if(pressedIconRes > 0) {
                iconView.setImageResource(pressedIconRes);
           }
        }
        if(action == MotionEvent.ACTION_UP) {
            if(!this.isEnabled()) {
                return false;
            }else {
                if(normalIconRes > 0) {
                    iconView.setImageResource(normalIconRes);
                }
            }
        }
        // Restores the normal icon when the gesture is cancelled, for example when a parent takes
        // over the touch stream, so the pressed icon is not left showing.
        if(action == MotionEvent.ACTION_CANCEL) {
            if(normalIconRes > 0) {
                iconView.setImageResource(normalIconRes);
            }
        }
    	// The standard View handling sets the pressed state and delivers click listeners for the
    	// gesture.
    	return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(enabled){
            iconView.setColorFilter(null);
            labelView.setTextColor(Color.WHITE);
        }else{
            // The label takes the border color directly, and the icon is multiplied by it, which
            // darkens it. Enabling clears the filter and returns the label to white.
            int color = getResources().getColor(R.color.border);
            labelView.setTextColor(color);
            PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            iconView.setColorFilter(filter);
        }
    }
}
