package com.beltevia.mlwg3.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.beltevia.mlwg3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This view paints the bottom navigator bar.
 */
public class FooterView extends ViewGroup {

    boolean ready;

    public final boolean isReady() {
        return ready;
    }

    /**
     * Builds five new tabs in a fixed order: home, music, video, backup, settings. setTabEnabled
     * positions 0 to 4 follow this order. Each call replaces the previous buttons and listeners.
     */
    public final void buildTabs() {
        final List<View> tabs = new ArrayList<View>();

        final TabButton btn1 = new TabButton(getContext());
        btn1.setNormalIcon(R.drawable.icon_appbar_hone);
        btn1.setPressedIcon(R.drawable.icon_appbar_hone_present);
        btn1.setLabelResource(R.string.home);
        btn1.setOnClickListener(new PrimaryActionClickListener(this));
        tabs.add(btn1);

        final TabButton btn2 = new TabButton(getContext());
        btn2.setNormalIcon(R.drawable.appbar_audio_81);
        btn2.setPressedIcon(R.drawable.appbar_audio_81_push);
        btn2.setLabelResource(R.string.music);
        btn2.setOnClickListener(new TertiaryActionClickListener(this));
        tabs.add(btn2);

        final TabButton btn3 = new TabButton(getContext());
        btn3.setNormalIcon(R.drawable.appbar_video_81);
        btn3.setPressedIcon(R.drawable.appbar_video_81_push);
        btn3.setLabelResource(R.string.video);
        btn3.setOnClickListener(new SecondaryActionClickListener(this));
        tabs.add(btn3);

        final TabButton btn4 = new TabButton(getContext());
        btn4.setNormalIcon(R.drawable.appbar_backup_81);
        btn4.setPressedIcon(R.drawable.appbar_backup_81_push);
        btn4.setLabelResource(R.string.backup);
        btn4.setOnClickListener(new QuaternaryActionClickListener(this));
        tabs.add(btn4);

        final TabButton btn5 = new TabButton(getContext());
        btn5.setNormalIcon(R.drawable.icon_appbar_setting);
        btn5.setPressedIcon(R.drawable.icon_appbar_setting_present);
        btn5.setLabelResource(R.string.settings);
        btn5.setOnClickListener(new QuinaryActionClickListener(this));
        tabs.add(btn5);

        setTabs(tabs);
        ready = true;
    }

    /**
     * position must be within 0 to tabs.size() - 1.
     */
    public final void setTabEnabled(int position, boolean on) {
        tabs.get(position).setEnabled(on);
    }

    FooterActionListener listener;

    public final void setListener(FooterActionListener listener) {
        this.listener = listener;
    }

    public FooterView(Context context) {
        super(context);
        initTabs();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FooterView(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes) {
        super(context, attr, defStyleAttr, defStyleRes);
        initTabs();
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTabs();
    }

    public FooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTabs();
    }

    // Walks over the tabs while ready without acting on them.
    static void iterateTabs(FooterView view) {
        if (view.ready) {
            for (Object tab : view.tabs) {
            }
        }
    }

    /**
     * tabs must exist before buildTabs, since setTabs clears and refills it.
     */
    private void initTabs() {
        tabs = new ArrayList<View>();
        ready = true;
        setBackgroundResource(R.color.black);
        buildTabs();
    }

    /**
     * Each new tab takes the footer's current enabled state, so a rebuild keeps the tabs disabled
     * while the footer is.
     */
    final public void setTabs(List<View> items) {
        removeAllViews();
        tabs.clear();
        for (View view: items) {
            view.setEnabled(isEnabled());
            final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tabs.add(view);
            addView(view, params);
        }
        requestLayout();
    }

    List<View> tabs;

    /**
     * Centres each tab in an equal column. tabs must be non-empty, as buildTabs leaves it, because
     * the width is divided by its size. Example: width 1000, five tabs, tab width 160 gives column
     * 200, and tab i starts at 200 * i + 20.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = tabs.size();
        final int height = b - t;
        final int width = r - l;
        final int columnWidth = width / tabs.size();
        for (int i = 0; i < tabs.size(); i++) {
            final View child = tabs.get(i);
            final int childW = child.getMeasuredWidth();
            final int childH = child.getMeasuredHeight();
            final int cl = (columnWidth * i + columnWidth / 2) - childW/2;
            final int ct = (height - childH) / 2;
            child.layout(cl, ct, cl + childW, ct + childH);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int mw = MeasureSpec.getSize(widthMeasureSpec);
        final int mh = MeasureSpec.getSize(heightMeasureSpec);

        final float density = getResources().getDisplayMetrics().scaledDensity;
        // Each tab gets its column width minus 20 scaled pixels, and the full height. Example:
        // width 1000 px, five tabs, scaledDensity 2.0 gives column 200 and tab width 160.
        if (tabs.size() > 0) {
            final float pads = 20 * density;
            final int columnWidth = mw / tabs.size();
            for (int i = 0; i < tabs.size(); i++) {
                tabs.get(i).measure(MeasureSpec.makeMeasureSpec((int) (columnWidth - pads),
                        MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mh, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(mw, mh);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Keeps every tab in step with the footer's enabled state.
        for (View v: tabs) {
            v.setEnabled(enabled);
        }
    }
}
