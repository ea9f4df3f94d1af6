/*
 * A storage summary panel: a title with an optional icon, a total-size row, a used-size row, a
 * circular progress gauge on the right and a one-unit divider along the bottom. All children are
 * created in code and placed by absolute coordinates in onLayout. onMeasure and onLayout share one
 * width test, width in scaled units above 450, so the fixed height and the arrangement always
 * agree. setTotalSize and setUsedSize turn byte counts into a value and unit text, then call
 * requestRelayout. It sets pendingLayout so that the next onLayout repositions the texts even when
 * the view's bounds are unchanged.
 */
package com.beltevia.mlwg3.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.mlwg3.R;

public class StorageInfoView extends FrameLayout {
    /**
     * Posted to the view's message queue by requestRelayout each time a size text changes.
     */
    Runnable relayoutRunnable = new LayoutRunnable(this);
    /**
     * Set by requestRelayout and cleared when onLayout starts a full pass. It is the only way a
     * pass with unchanged bounds still repositions the children after their text, and so their
     * measured widths, has changed.
     */
    private boolean pendingLayout;
    /**
     * Children are public so callers can set the title text, label texts, main icon image and
     * visibility directly. iconView's visibility decides where the title starts in onLayout.
     */
    public TextView titleText;
    public TextView usedLabel, usedValue, usedUnit;
    private View dividerView;
    public ImageView iconView, usedIcon;
    public ImageView totalIcon;
    public StorageProgressView progressView;
    public TextView totalLabel, totalValue, totalUnit;

    public StorageInfoView(Context context) {
        super(context);
        initViews();
    }

    public StorageInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StorageInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    public StorageInfoView(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * The order of addView is the drawing order, so the divider, added last, draws above
     * everything else. Only colors, text sizes and the small icon and divider backgrounds are set
     * here. The title, the label texts and the main icon image are left for callers.
     */
    private void initViews() {
        setBackgroundColor(0xff979797);

        titleText = new TextView(getContext());
        totalLabel = new TextView(getContext());
        totalValue = new TextView(getContext());
        totalUnit = new TextView(getContext());
        usedLabel = new TextView(getContext());
        usedValue = new TextView(getContext());
        usedUnit = new TextView(getContext());
        iconView = new ImageView(getContext());
        totalIcon = new ImageView(getContext());
        usedIcon = new ImageView(getContext());
        progressView = new StorageProgressView(getContext());
        dividerView = new View(getContext());

        addView(iconView);
        addView(titleText);
        addView(totalIcon);
        addView(usedIcon);
        addView(totalLabel);
        addView(totalValue);
        addView(totalUnit);
        addView(usedLabel);
        addView(usedValue);
        addView(usedUnit);
        addView(progressView);
        addView(dividerView);

        titleText.setTextColor(Color.BLACK);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);

        totalLabel.setTextColor(Color.parseColor("#4f4f4f"));
        totalLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

        totalValue.setTextColor(Color.BLACK);
        totalValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);

        totalUnit.setTextColor(Color.parseColor("#4f4f4f"));
        totalUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

        usedLabel.setTextColor(Color.parseColor("#4f4f4f"));
        usedLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

        usedValue.setTextColor(Color.BLACK);
        usedValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);

        usedUnit.setTextColor(Color.parseColor("#4f4f4f"));
        usedUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

        totalIcon.setBackgroundResource(R.drawable.image_storage_total);
        usedIcon.setBackgroundResource(R.drawable.image_storage_used);
        dividerView.setBackgroundResource(R.color.border);
    }

    /**
     * The flag must be set before the post. onLayout returns early on unchanged bounds unless
     * pendingLayout is true.
     */
    private void requestRelayout() {
        pendingLayout = true;
        post(relayoutRunnable);
    }

    /**
     * Delegates to the gauge. A negative value shows N/A, and otherwise the value is a fraction,
     * so 0.25 appears as 25.0.
     */
    public final void setProgress(double progress) {
        progressView.setProgress(progress);
    }

    /**
     * Picks the largest binary unit holding at least one whole unit, using integer division, then
     * formats the exact double quotient with two decimals. Example: 1,610,612,736 bytes gives
     * 1610612736/1024/1024/1024 = 1, so it shows 1.50 GB. 1,000 bytes fails the KB test because
     * 1000/1024 = 0, so it shows 1000 B. Any negative size shows N/A with an empty unit.
     * String.format uses the default locale, so the decimal separator may be a comma.
     */
    public final void setTotalSize(long size) {
        String unit;
        String value = null;

        unit = "";
        value = "N/A";

        if(size > -1) {
            if (size / 1024 / 1024 / 1024 > 0) {
                value = String.format("%.2f", ((double) size / 1024 / 1024 / 1024));
                unit = "GB";
            } else if (size / 1024 / 1024 > 0) {
                value = String.format("%.2f", ((double) size / 1024 / 1024));
                unit = "MB";
            } else if (size / 1024 > 0) {
                value = String.format("%.2f", ((double) size / 1024));
                unit = "KB";
            } else {
                value = String.valueOf(size);
                unit = "B";
            }
        }
        // Only the text changes here. The new width is picked up by the measure calls in the
        // relayout requested next.
        totalValue.setText(value);
        totalUnit.setText(unit);
        requestRelayout();
    }

    /**
     * Same unit choice and formatting as setTotalSize, applied to the used row. For example,
     * 5,242,880 bytes fails the GB test, and 5242880/1024/1024 = 5, so it shows 5.00 MB.
     */
    public final void setUsedSize(long size) {
        String unit;
        String value = null;

        unit = "";
        value = "N/A";
        if (size > -1) {
            if (size / 1024 / 1024 / 1024 > 0) {
                value = String.format("%.2f", ((double) size / 1024 / 1024 / 1024));
                unit = "GB";
            } else if (size / 1024 / 1024 > 0) {
                value = String.format("%.2f", ((double) size / 1024 / 1024));
                unit = "MB";
            } else if (size / 1024 > 0) {
                value = String.format("%.2f", ((double) size / 1024));
                unit = "KB";
            } else {
                value = String.valueOf(size);
                unit = "B";
            }
        }
        usedValue.setText(value);
        usedUnit.setText(unit);
        requestRelayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are positioned by hand, so the placement is recomputed only when the bounds
        // changed or a size text was set since the last pass.
        if (!changed && !pendingLayout) return;

        pendingLayout = false;
        int width = right - left;
        int height = bottom - top;
        // scaledDensity includes the user's font scale, so every offset below grows with the font
        // setting as well as with screen density.
        float density = getResources().getDisplayMetrics().scaledDensity;

        // Same test as onMeasure. For example, a 1080 px width at scaledDensity 2.625 is about 411
        // units, which gives the narrow arrangement.
        boolean isTablet = width / density > 450;

        // 先测量
        titleText.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        // Each text child and the main icon are measured against at most this view's full size,
        // and their measured sizes drive the placement below. The gauge, the two small icons and
        // the divider are not measured because they get fixed sizes.
        iconView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        totalLabel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        totalValue.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        totalUnit.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));

        usedLabel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        usedValue.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        usedUnit.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));


        // The gauge is a square 120 scaled units wide and vertically centred. At scaledDensity 3
        // it is 360 px, and in the 450 px wide-arrangement height its top is (450 - 360) / 2 = 45.
        int circleProgressWidth = (int) (120 * density);
        if (isTablet) {
            int progressTop = (height - circleProgressWidth) / 2;
            // Right-aligned with a 77-unit right margin here, and 34 units in the narrow
            // arrangement.
            int progressLeft = (int) (width - circleProgressWidth - 77 * density);
            progressView.layout(progressLeft, progressTop,
                    progressLeft + circleProgressWidth, progressTop + circleProgressWidth);

            {
                // The title row is centred vertically on y = 34 units, starting at x = 70 units.
                int imageY = (int) (34 * density);
                int imageX = (int) (70 * density);
                // When the icon is visible it occupies the space from x = 70, and the title starts
                // 10 units past its right edge. When the icon is hidden, the title starts at x =
                // 70 itself.
                if (iconView.getVisibility() == VISIBLE) {
                    int innerWidth = iconView.getMeasuredWidth();
                    int innerHeight = iconView.getMeasuredHeight();
                    imageX = imageX + innerWidth;
                    iconView.layout(imageX - innerWidth,
                            imageY - innerHeight / 2,
                            imageX,
                            imageY - innerHeight / 2 + innerHeight);
                    imageX += 10 * density;
                }
                int innerWidth = titleText.getMeasuredWidth();
                int innerHeight = titleText.getMeasuredHeight();
                int textX = imageX;
                // The title box is a fixed 200 scaled units wide rather than its measured width.
                // Its height is the measured one, computed against the full view width.
                textX += 200 * density;
                int textY = (int) ((imageY - innerHeight / 2));
                titleText.layout(imageX, textY, textX, textY + innerHeight);

                // The total row is centred on y = 74 units. It holds an 11-unit icon at x = 70,
                // then the label, value and unit on one line, separated by 6, 10 and 6 units.
                imageX = (int) (70 * density);
                imageY = (int) (74 * density);

                // (maxWidth=maxHeight=11)
                int iconWidth = (int) (11 * density);
                int iconHeight = (int) (11 * density);
                // Each element is centred vertically on imageY by starting half its own height
                // above it.
                totalIcon.layout(imageX, imageY - iconHeight / 2, imageX + iconWidth, imageY - iconHeight / 2 + iconHeight);
                textX = imageX + iconWidth;
                textX += 6 * density;
                innerWidth = totalLabel.getMeasuredWidth();
                innerHeight = totalLabel.getMeasuredHeight();
                textY = imageY - innerHeight / 2;
                totalLabel.layout(textX, textY, textX + innerWidth, textY + innerHeight);
                textX += innerWidth;
                textX += 10 * density;
                innerWidth = totalValue.getMeasuredWidth();
                innerHeight = totalValue.getMeasuredHeight();
                textY = imageY - innerHeight / 2;
                totalValue.layout(textX, textY, textX + innerWidth, textY + innerHeight);
                textX += innerWidth;
                textX += 6 * density;
                innerWidth = totalUnit.getMeasuredWidth();
                innerHeight = totalUnit.getMeasuredHeight();
                textY = imageY - innerHeight / 2;
                totalUnit.layout(textX, textY, textX + innerWidth, textY + innerHeight);


                // The used row repeats the total row's layout, centred on y = 106 units.
                imageY = (int) (106 * density);
                imageX = (int) (70 * density);
                iconWidth = (int) (11 * density);
                iconHeight = (int) (11 * density);
                usedIcon.layout(imageX, imageY - iconHeight / 2, imageX + iconWidth, imageY - iconHeight / 2 + iconHeight);
                textX = imageX + iconWidth;
                textX += 6 * density;
                innerWidth = usedLabel.getMeasuredWidth();
                innerHeight = usedLabel.getMeasuredHeight();
                textY = imageY - innerHeight / 2;
                usedLabel.layout(textX, textY, textX + innerWidth, textY + innerHeight);
                textX += innerWidth;
                textX += 10 * density;
                innerWidth = usedValue.getMeasuredWidth();
                innerHeight = usedValue.getMeasuredHeight();
                textY = imageY - innerHeight / 2;
                usedValue.layout(textX, textY, textX + innerWidth, textY + innerHeight);
                textX += innerWidth;
                textX += 6 * density;
                innerWidth = usedUnit.getMeasuredWidth();
                innerHeight = usedUnit.getMeasuredHeight();
                textY = imageY - innerHeight / 2;
                usedUnit.layout(textX, textY, textX + innerWidth, textY + innerHeight);
            }
        }else {
            // The narrow arrangement uses smaller margins and moves each value and unit onto a
            // second line below its label. That needs the taller 185-unit height from onMeasure.
            int progressTop = (height - circleProgressWidth) / 2;
            int progressLeft = (int) (width - circleProgressWidth - 34 * density);
            progressView.layout(progressLeft, progressTop,
                    progressLeft + circleProgressWidth, progressTop + circleProgressWidth);

            {
                // The title row is centred on y = 32 units, starting at x = 30 units, with the
                // same icon rule as the wide arrangement.
                int imageY = (int) (32 * density);
                int imageX = (int) (30 * density);
                if (iconView.getVisibility() == VISIBLE) {
                    int innerWidth = iconView.getMeasuredWidth();
                    int innerHeight = iconView.getMeasuredHeight();
                    imageX = imageX + innerWidth;
                    iconView.layout(imageX - innerWidth,
                            imageY - innerHeight / 2,
                            imageX,
                            imageY - innerHeight / 2 + innerHeight);
                    imageX += 10 * density;
                }
                int innerWidth = titleText.getMeasuredWidth();
                int innerHeight = titleText.getMeasuredHeight();
                int textX = imageX;
                textX += 200 * density;
                int textY = (int) ((imageY - innerHeight / 2));
                titleText.layout(imageX, textY, textX, textY + innerHeight);

                imageX = (int) (30 * density);
                imageY = (int) (74 * density);
                // (maxWidth=maxHeight=11)
                int iconWidth = (int) (11 * density);
                int iconHeight = (int) (11 * density);
                totalIcon.layout(imageX, imageY - iconHeight / 2, imageX + iconWidth, imageY - iconHeight / 2 + iconHeight);
                textX = imageX + iconWidth;
                textX += 6 * density;
                innerWidth = totalLabel.getMeasuredWidth();
                innerHeight = totalLabel.getMeasuredHeight();
                textY = imageY - innerHeight / 2;
                totalLabel.layout(textX, textY, textX + innerWidth, textY + innerHeight);

                // textX was not advanced past the label, so the value starts at the label's left
                // edge, on its own line centred at 94 units. The unit follows 6 units to the right
                // of the value.
                int innerTextY = (int) (94 * density);
                innerWidth = totalValue.getMeasuredWidth();
                innerHeight = totalValue.getMeasuredHeight();
                int innerTextX = textX;
                textX += innerWidth;
                textY = innerTextY - innerHeight / 2;
                totalValue.layout(innerTextX, textY, textX, textY + innerHeight);
                textX += 6 * density;
                innerWidth = totalUnit.getMeasuredWidth();
                innerHeight = totalUnit.getMeasuredHeight();
                // The bottom is written as centre plus the rest of the height after its half. That
                // always equals top plus height, even for odd heights.
                totalUnit.layout(textX, innerTextY - innerHeight / 2, textX + innerWidth, innerTextY + innerHeight - innerHeight / 2);

                // The used block sits 50 units below the total block: its label is at 124 units
                // and its value line at 144 units.
                imageY = (int) (124 * density);
                // (maxWidth=maxHeight=11)
                imageX = (int) (30 * density);
                iconWidth = (int) (11 * density);
                iconHeight = (int) (11 * density);
                usedIcon.layout(imageX, imageY - iconHeight / 2, imageX + iconWidth, imageY - iconHeight / 2 + iconHeight);
                textX = imageX + iconWidth;
                textX += 6 * density;
                innerWidth = usedLabel.getMeasuredWidth();
                innerHeight = usedLabel.getMeasuredHeight();
                textY = imageY - innerHeight / 2;
                usedLabel.layout(textX, textY, textX + innerWidth, textY + innerHeight);


                innerTextY = (int) (144 * density);

                innerWidth = usedValue.getMeasuredWidth();
                innerHeight = usedValue.getMeasuredHeight();
                innerTextX = textX;
                textX += innerWidth;
                textY = innerTextY - innerHeight / 2;
                usedValue.layout(innerTextX, textY, textX, textY + innerHeight);
                textX += 6 * density;
                innerWidth = usedUnit.getMeasuredWidth();
                innerHeight = usedUnit.getMeasuredHeight();
                usedUnit.layout(textX, innerTextY - innerHeight / 2, textX + innerWidth, innerTextY + innerHeight - innerHeight / 2);
            }
        }
        // A full-width line one scaled unit high along the bottom edge, for example 3 px at
        // scaledDensity 3.
        int dividerTop = (int) (height - 1 * density);
        dividerView.layout(0, dividerTop, width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is always the offered size, whatever its mode. The height is fixed at 150
        // scaled units for the wide arrangement or 185 for the narrow one. Children are measured
        // in onLayout, not here.
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        float density = getResources().getDisplayMetrics().scaledDensity;
        boolean isTablet = widthSize / density > 450;
        if (isTablet) {
            setMeasuredDimension(widthSize, (int) (150 * density));
        } else {
            setMeasuredDimension(widthSize, (int) (185 * density));
        }
    }
}
