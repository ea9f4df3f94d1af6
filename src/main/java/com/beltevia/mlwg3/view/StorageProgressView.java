/*
 * A circular usage gauge: a ProgressRingView filling the whole view, with a centred percentage
 * number and a small percent sign after it. setProgress stores the fraction in the package-visible
 * progress field and updates the text. It then repositions the children at once and invalidates
 * the ring, which is constructed with a reference to this view. onLayout runs the same placement
 * whenever the parent lays this view out.
 */
package com.beltevia.mlwg3.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class StorageProgressView extends ViewGroup {
    /**
     * Stays at -1 until setProgress is called. Any negative value is displayed as N/A.
     */
    double progress = -1;
    private ProgressRingView ring;
    private TextView percentText;
    private TextView percentSign;

    public StorageProgressView(Context context) {
        super(context);
        initViews();
    }

    public StorageProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StorageProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    public StorageProgressView(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        ring = new ProgressRingView(this, getContext());
        addView(ring);
        percentText = new TextView(getContext());
        percentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
        percentText.setTextColor(Color.WHITE);
        percentSign = new TextView(getContext());
        percentSign.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
        percentSign.setTextColor(Color.WHITE);
        percentSign.setText("%");
        addView(percentText);
        addView(percentSign);
    }

    /**
     * Returns early while the view has no size, for example when setProgress runs before the first
     * layout. onLayout places the children later. The number is centred, and the sign sits 1 unit
     * to its right with its bottom 2 units above the number's bottom.
     */
    private void layoutChildren() {
        int width = getWidth();
        int height = getHeight();

        if (width <= 0 || height <= 0) {
            return;
        }

        float density = getResources().getDisplayMetrics().scaledDensity;
        ring.layout(0, 0, width, height);
        // 文本数据
        percentText.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        percentSign.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));

        int innerWidth = percentText.getMeasuredWidth();
        int innerHeight = percentText.getMeasuredHeight();
        int textX = (width - innerWidth) / 2;
        int textY = (height - innerHeight) / 2;
        percentText.layout(textX,
                textY,
                textX + innerWidth,
                textY + innerHeight);
        innerWidth = percentSign.getMeasuredWidth();
        innerHeight = percentSign.getMeasuredHeight();
        percentSign.layout((int) (textX + percentText.getMeasuredWidth() + 1 * density),
                (int) (textY + percentText.getMeasuredHeight() - innerHeight - 2 * density),
                (int) (textX + percentText.getMeasuredWidth() + 1 * density) + innerWidth,
                (int) (textY + percentText.getMeasuredHeight() - innerHeight - 2 * density) + innerHeight);

    }

    public final void setProgress(double progress) {
        this.progress = progress;
        if (progress >= 0) {
            percentText.setTextColor(Color.WHITE);
            // The fraction is multiplied by 100 and shown with one decimal in the default locale,
            // so 0.4567 appears as 45.7.
            percentText.setText(String.format("%.1f", (100.0 * progress)));
            percentSign.setVisibility(View.VISIBLE);
        } else {
            percentText.setText("N/A");
            // The sign is GONE, so only N/A is drawn, although layoutChildren still computes the
            // sign's position.
            percentSign.setVisibility(View.GONE);
        }
        // Repositions immediately because the number's width may have changed. No layout request
        // is made.
        layoutChildren();
        ring.invalidate();
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }
}
