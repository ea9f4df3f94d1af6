/*
 * Image button that tracks three drawable ids: normal, pressed and disabled. It learns the normal
 * id by overriding setImageResource and uses the other two for swaps. Touches switch between
 * pressed and normal, setActive pins either one, and setEnabled picks disabled or active/normal.
 * Internal swaps call super.setImageResource so they never overwrite the recorded normal id. An id
 * of 0 means the id was never set, and no swap happens for it.
 */
package com.beltevia.mlwg3.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class BarButton extends ImageButton {

    private boolean active = false;

    public BarButton(Context context) {
        super(context);
        initAppearance();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BarButton(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes) {
        super(context, attr, defStyleAttr, defStyleRes);
        initAppearance();
    }

    public BarButton(Context context, AttributeSet attr) {
        super(context, attr);
        initAppearance();
    }

    public BarButton(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        initAppearance();
    }

    /**
     * Transparent background and an unscaled, centred image, so only the swapped drawables are
     * visible.
     */
    private void initAppearance() {
        setBackgroundColor(Color.TRANSPARENT);
        setScaleType(ScaleType.CENTER);
    }

    public final void setPressedResource(int resId) {
        pressedResource = resId;
    }

    /**
     * Active shows the pressed image and inactive the normal one. A later ACTION_UP or
     * ACTION_CANCEL in onTouchEvent shows the normal image again whatever active is.
     */
    public final void setActive(boolean on) {
        active = on;
        if (active) {
            if (pressedResource > 0) {
                super.setImageResource(pressedResource);
            }
        } else {
            if (normalResource > 0) {
                super.setImageResource(normalResource);
            }
        }
    }

    public final void setDisabledResource(int resId) {
        disabledResource = resId;
    }

    /**
     * While disabled, DOWN and UP return false with no image change, but CANCEL still restores the
     * normal image. Every other path falls through to super so click handling still runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {

        int action = e.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (isEnabled() == false) {
                return false;
            }
            if (pressedResource > 0) {
                super.setImageResource(pressedResource);
            }
        }
        if (action  == MotionEvent.ACTION_UP) {
            if (isEnabled() == false) {
                return false;
            }
            if (normalResource > 0) {
                super.setImageResource(normalResource);
            }
        }
        if (action == MotionEvent.ACTION_CANCEL) {
            if (normalResource > 0) {
                super.setImageResource(normalResource);
            }
        }
        return super.onTouchEvent(e);
    }

    /**
     * Ids of 0 or below count as unset throughout the class.
     */
    private int pressedResource;

    private int normalResource;

    private int disabledResource;

    /**
     * When enabled, the pressed id is used only if active and set, otherwise the normal id. For
     * example, active with pressedResource 0 and normalResource 5 shows 5. When disabled, the
     * image changes only if a disabled id was given.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            int resId = 0;
            if (active) {
                resId = pressedResource;
            }
            if (resId <= 0 && normalResource > 0) {
                resId = normalResource;
            }
            if (resId > 0) {
                super.setImageResource(resId);
            }
        } else {
            if (disabledResource > 0) {
                super.setImageResource(disabledResource);
            }
        }
    }

    /**
     * External calls record the id as the normal image, so setting an image from outside also
     * defines what touch release and setEnabled return to.
     */
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        normalResource = resId;
    }
}
