/*
 * Geometry, colors and the owner's progress are all read in each onDraw, so a progress change
 * shows only once the view is redrawn.
 */
package com.beltevia.mlwg3.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.beltevia.mlwg3.R;

/**
 * The ring of a StorageProgressView: a full track and, over it, an arc from the top, clockwise,
 * for the owner's progress (a fraction 0..1; a negative progress draws the track only).
 */
final class ProgressRingView extends View {
    final StorageProgressView owner;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    ProgressRingView(StorageProgressView owner, Context context) {
        super(context);
        this.owner = owner;
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = 6 * getResources().getDisplayMetrics().scaledDensity;
        paint.setStrokeWidth(stroke);
        // The stroke is 6 scaled pixels, so it follows font scale, and insetting by half of it
        // keeps the line inside: at scaledDensity 2 the stroke is 12 and a 100 px view draws
        // between 6 and 94.
        bounds.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(getResources().getColor(R.color.border));
        canvas.drawArc(bounds, 0, 360, false, paint);
        if (owner.progress > 0) {
            paint.setColor(getResources().getColor(R.color.theme));
            // The sweep is clamped to a full turn: progress 0.25 gives a 90 degree arc from the
            // top, and 1.5 gives a full circle.
            canvas.drawArc(bounds, -90, (float) (360 * Math.min(owner.progress, 1.0)), false, paint);
        }
    }
}
