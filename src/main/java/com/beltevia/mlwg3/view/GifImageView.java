/*
 * Image view that plays a GIF with android.graphics.Movie, decoded from a raw resource, drawn at
 * scaledDensity scale. onDraw derives the frame position from uptime since the first draw modulo
 * the movie duration. While visible it schedules the next frame, so playback runs without outside
 * calls. onMeasure sizes the view to the movie size times density, and onLayout records visibility
 * and drawing offsets for drawFrame.
 */
package com.beltevia.mlwg3.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * This class is used for loading Gif pictures.
 */
public class GifImageView extends ImageView {

    /**
     * Null until setGifResource succeeds; onDraw draws nothing while it is null.
     */
    private Movie movie;

    /**
     * Uptime in ms of the first animated draw; 0 means playback has not started.
     */
    private long startTime;

    /**
     * Position within the movie in ms, from 0 to duration - 1.
     */
    private int frameTime;

    private float offsetX;

    private float offsetY;

    private boolean visible = true;

    private boolean frozen = false;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)

    public GifImageView(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes) {
        super(context, attr, defStyleAttr, defStyleRes);
    }

    public GifImageView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr ,defStyleAttr);
    }

    /**
     * Scales the canvas by scaledDensity so movie pixels match the size from onMeasure. The
     * offsets are applied after the scale, so they are multiplied by density on screen.
     * save/restore keeps the scale from leaking into later drawing.
     */
    private void drawFrame(Canvas canvas) {
        movie.setTime(frameTime);

        canvas.save(Canvas.MATRIX_SAVE_FLAG);

        float scaleX = 1;
        float scaleY = 1;

        final float density = getResources().getDisplayMetrics().scaledDensity;
        scaleX = density;
        scaleY = density;

        canvas.scale(scaleX, scaleY);
        movie.draw(canvas, offsetX, offsetY);
        canvas.restore();
    }

    /**
     * A failed decode leaves movie null, so nothing is drawn and onMeasure falls back;
     * requestLayout re-measures for the new movie's size.
     */
    public final void setGifResource(int resId) {
        final InputStream stream = getResources().openRawResource(resId);
        movie = Movie.decodeStream(stream);
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            return;
        }
        if (frozen == false) {
            long now = SystemClock.uptimeMillis();
            // The clock starts at the first animated draw, not at setGifResource.
            if (startTime == 0) {
                startTime = now;
            }
            int duration = movie.duration();
            // A zero duration becomes 1 so the modulo cannot divide by zero, which pins frameTime
            // at 0. Otherwise, for example, 2500 ms elapsed with a duration of 1000 gives frame
            // 500.
            if (duration == 0) {
                duration = 1;
            }
            frameTime = (int) ((now - startTime) % duration);
            drawFrame(canvas);
            // The next frame is scheduled only while visible; from API 16
            // postInvalidateOnAnimation waits for the next display frame, and older versions
            // invalidate at once.
            if (visible) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    postInvalidateOnAnimation();
                } else  {
                    invalidate();
                }
            }
        } else {
            drawFrame(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // visible and the offsets are recomputed only when the bounds change.
        if (changed == false) {
            return;
        }
        // visible is refreshed only here, so a visibility change without a bounds change keeps the
        // old value.
        visible = (getVisibility() == View.VISIBLE);
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        offsetX = (r - l) - width;
        offsetY = (b - t) - height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size follows the movie and ignores the parent's specs; a 100x50 GIF at density 2
        // measures 200x100.
        if (movie != null) {
            final float density = getResources().getDisplayMetrics().scaledDensity;
            final int width = (int) (movie.width() * density);
            final int height = (int) (movie.height() * density);
            setMeasuredDimension(width, height);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }
}
