/*
 * Button for popup dialogs that starts with a transparent background and recolors itself by touch
 * and enabled state. A press shows the theme color with white text, and release or cancel shows
 * white with black text. setEnabled sets a black background with white or disabled-colored text.
 */
package com.beltevia.mlwg3.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.beltevia.mlwg3.R;

/**
 * This class defines the button used by popup dialogs.
 */
public class DialogButton extends Button {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DialogButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public DialogButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public DialogButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public DialogButton(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A disabled button returns before any color change or super call, so it neither
        // highlights nor fires a click.
        if (isEnabled() == false) {
            return false;
        }

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setBackgroundResource(R.color.theme);
                setTextColor(getResources().getColor(R.color.white));
                break;

            // Release and cancel both end on a white background, not the black background that
            // setEnabled(true) applies.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setBackgroundResource(R.color.white);
                setTextColor(getResources().getColor(R.color.black));
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * The background is black in both branches; only the text color tells enabled from disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setTextColor(getResources().getColor(R.color.white));
            setBackgroundResource(R.color.black);
        } else {
            setTextColor(getResources().getColor(R.color.disabled));
            setBackgroundResource(R.color.black);
        }
    }
}
