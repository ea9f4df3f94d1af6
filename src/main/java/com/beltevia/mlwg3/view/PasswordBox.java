/*
 * Provides a text field with an optional eye icon on its right edge that switches the text between
 * masked and plain. setPasswordVisible(true) turns the toggle on and starts with the text masked,
 * and false removes the icon and shows plain text. onTouchEvent performs the toggle when a touch
 * is released over the icon area, then still passes the event to EditText.
 */
package com.beltevia.mlwg3.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.FileUtils;

public class PasswordBox extends EditText
{
    /**
     * True when the eye toggle is enabled, not when the text is shown unmasked.
     */
    private boolean passwordVisible = false;

    public PasswordBox(Context context)
    {
        super(context);
    }

    public PasswordBox(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PasswordBox(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PasswordBox(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);
    }

    public final void setPasswordVisible(boolean visible)
    {
        passwordVisible = visible;

        if (passwordVisible)
        {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.b_7_eye, 0);
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        else
        {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        final int action = event.getActionMasked();

        // Only a release counts, and only while the toggle is on and the field is enabled.
        if (passwordVisible && action == MotionEvent.ACTION_UP && isEnabled())
        {
            int w = getWidth();
            int tpr = getTotalPaddingRight();
            int x = (int)event.getX();
            // Touch released on the eye icon at the right edge
            boolean clicked = (x > (w - tpr));

            // The icon area is the total right padding. For a width of 600 and a total right
            // padding of 80, a release at x > 520 counts as a click.
            if (clicked)
            {
                // Currently masked: show plain text and the selected eye. Otherwise, mask the text
                // again and restore the normal eye.
                if (FileUtils.hasFlag(getInputType(), InputType.TYPE_TEXT_VARIATION_PASSWORD))
                {
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.b_7_eye_select, 0);
                    setInputType(InputType.TYPE_CLASS_TEXT);
                }
                else
                {
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.b_7_eye, 0);
                    setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                // Puts the cursor after the last character once the input type has changed.
                setSelection(getText().length());
            }
        }

        // The normal EditText handling still runs, so focus and cursor placement work for every
        // touch.
        return super.onTouchEvent(event);
    }
}
