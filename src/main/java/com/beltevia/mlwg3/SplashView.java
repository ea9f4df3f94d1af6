/*
 * Full-window splash built in code: two white text lines, centered in a vertical stack on the
 * theme color. After a fixed delay it calls a listener, which its owner uses to take it down.
 */
package com.beltevia.mlwg3;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Start screen laid over the whole window: the app name and a line saying what it is for. It
 * takes the touches beneath it and runs its listener SHOW_TIME ms after it is attached.
 */
public class SplashView extends LinearLayout implements Runnable {
    /**
     * Delay in milliseconds from attachment to the listener call.
     */
    static final long SHOW_TIME = 1500;
    private Runnable listener;

    public SplashView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.color.theme);
        // Being clickable makes the view consume touches, so the screen below cannot be used while
        // the splash shows.
        setClickable(true);
        TextView name = new TextView(context);
        name.setText(R.string.app_name);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        name.setTextColor(Color.WHITE);
        addView(name);
        TextView line = new TextView(context);
        line.setText(R.string.splash_subtitle);
        line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        line.setTextColor(Color.WHITE);
        addView(line);
    }

    public final void setListener(Runnable listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view posts itself as the Runnable on each attach, so the delay counts from entering
        // a window, not from construction.
        postDelayed(this, SHOW_TIME);
    }

    @Override
    public final void run() {
        // With no listener set when the delay ends, the run does nothing.
        if (listener != null) {
            listener.run();
        }
    }
}
