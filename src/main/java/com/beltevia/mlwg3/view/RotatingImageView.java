/*
 * Spins its image endlessly about its centre between startSpin and stopSpin, and can swap to a
 * pressed image on touch. The spinning flag makes repeated startSpin or stopSpin calls do nothing
 * until the state flips. With hideWhenStopped set, the view becomes visible when spinning starts
 * and gone when it stops.
 */
package com.beltevia.mlwg3.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class RotatingImageView extends ImageView
{
    // If true, show the view when the spin starts and hide it when the spin stops
    public boolean hideWhenStopped = false;

    // Image resource when the image is not pressed
    private int normalImage = -1;

    // Image resource when the image is pressed
    private int pressedImage = -1;

    // True when the view is spinning
    private boolean spinning = false;

    // If true, rotate from 360 to 0 degrees, else from 0 to 360 degrees
    public boolean counterClockwise = false;

    public RotatingImageView(Context context)
    {
        super(context);
    }

    public RotatingImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RotatingImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RotatingImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);
    }

    public final void startSpin()
    {
        if (!spinning)
        {
            spinning = true;

            if (hideWhenStopped)
            {
                setVisibility(VISIBLE);
            }

            // Pivots at half the view's width and height, so the image turns about its centre. One
            // turn takes 2000 ms at constant speed, repeated until stopSpin clears it.
            RotateAnimation rotation = new RotateAnimation(counterClockwise ? 360.0f : 0.0f, counterClockwise ? 0.0f : 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotation.setRepeatCount(RotateAnimation.INFINITE);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.setDuration(2000);
            startAnimation(rotation);

            // A full 360-degree turn looks the same as 0 degrees, so the resting orientation stays
            // the same.
            setRotation(360.0f);
        }
    }

    public final void stopSpin()
    {
        if (spinning)
        {
            if (hideWhenStopped)
            {
                setVisibility(GONE);
            }

            // Clearing the animation ends the infinite rotation. Without the reset below, a later
            // startSpin would be ignored.
            clearAnimation();
            spinning = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();

        // Both image ids start at -1, which fails the > 0 checks, so no image is swapped until a
        // positive resource id is set.
        if (action == MotionEvent.ACTION_DOWN && pressedImage > 0)
        {
            setImageResource(pressedImage);
        }

        if ((action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) && normalImage > 0)
        {
            setImageResource(normalImage);
        }

        // The image swap does not consume the event, so normal ImageView touch handling still
        // runs.
        return super.onTouchEvent(event);
    }
}
