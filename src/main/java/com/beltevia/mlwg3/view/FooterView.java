/*
 * Bottom navigation bar that lays out tab views in equal-width columns across its full width.
 * buildTabs creates five TabButtons, each with icons, a label and a click listener that receives
 * this view, then hands them to setTabs. setTabs replaces both the child views and the tabs list
 * and copies the footer's enabled state onto each tab. onMeasure sizes each tab to its column
 * minus padding and the full height, and onLayout centres each tab in its column. The tabs list
 * must exist before any measure, layout or setEnabled call; initTabs creates it first.
 */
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

    /**
     * Set true by initTabs and again by buildTabs; nothing shown here sets it false.
     */
    boolean ready;

    public final boolean isReady() {
        return ready;
    }

    /**
     * Each call creates new buttons and listeners in the fixed order home, music, video, backup,
     * settings. That order gives the positions 0 to 4 used by setTabEnabled. BaseFragment.onPause
     * calls this, so tabs are rebuilt on every pause.
     */
    public final void buildTabs() {
        final List<View> tabs = new ArrayList<View>();

        final TabButton homeTab = new TabButton(getContext());
        homeTab.setNormalIcon(R.drawable.icon_appbar_hone);
        homeTab.setPressedIcon(R.drawable.icon_appbar_hone_present);
        homeTab.setLabelResource(R.string.home);
        homeTab.setOnClickListener(new FooterHomeClickListener(this));
        tabs.add(homeTab);

        final TabButton musicTab = new TabButton(getContext());
        musicTab.setNormalIcon(R.drawable.appbar_audio_81);
        musicTab.setPressedIcon(R.drawable.appbar_audio_81_push);
        musicTab.setLabelResource(R.string.music);
        musicTab.setOnClickListener(new FooterMusicClickListener(this));
        tabs.add(musicTab);

        final TabButton videoTab = new TabButton(getContext());
        videoTab.setNormalIcon(R.drawable.appbar_video_81);
        videoTab.setPressedIcon(R.drawable.appbar_video_81_push);
        videoTab.setLabelResource(R.string.video);
        videoTab.setOnClickListener(new FooterVideoClickListener(this));
        tabs.add(videoTab);

        final TabButton backupTab = new TabButton(getContext());
        backupTab.setNormalIcon(R.drawable.appbar_backup_81);
        backupTab.setPressedIcon(R.drawable.appbar_backup_81_push);
        backupTab.setLabelResource(R.string.backup);
        backupTab.setOnClickListener(new FooterBackupClickListener(this));
        tabs.add(backupTab);

        final TabButton settingsTab = new TabButton(getContext());
        settingsTab.setNormalIcon(R.drawable.icon_appbar_setting);
        settingsTab.setPressedIcon(R.drawable.icon_appbar_setting_present);
        settingsTab.setLabelResource(R.string.settings);
        settingsTab.setOnClickListener(new FooterSettingsClickListener(this));
        tabs.add(settingsTab);

        setTabs(tabs);
        ready = true;
    }

    /**
     * position indexes the current tabs list; values outside 0 to size-1 make get throw
     * IndexOutOfBoundsException.
     */
    public final void setTabEnabled(int position, boolean on) {
        tabs.get(position).setEnabled(on);
    }

    /**
     * Stored for other code in this package; the click listeners are given this view, not the
     * listener.
     */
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
     * tabs must be created before buildTabs, since setTabs clears it and onMeasure, onLayout and
     * setEnabled all read it.
     */
    private void initTabs() {
        tabs = new ArrayList<View>();
        ready = true;
        setBackgroundResource(R.color.black);
        buildTabs();
    }

    /**
     * The WRAP_CONTENT params are placeholders, because onMeasure forces exact sizes. tabs and the
     * child list stay in the same order, which onLayout relies on for the column index.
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

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Needs a non-empty tabs list because of the division below; buildTabs always supplies
        // five.
        final int count = tabs.size();
        final int height = b - t;
        final int width = r - l;
        final int columnWidth = width / tabs.size();
        for (int i = 0; i < tabs.size(); i++) {
            final View child = tabs.get(i);
            final int childW = child.getMeasuredWidth();
            final int childH = child.getMeasuredHeight();
            // Centres each child in its column. For example, width 1000 with 5 tabs gives
            // columnWidth 200, and a 160 px child at i = 2 gets left 400 + 100 - 80 = 420 and
            // right 580.
            final int cl = (columnWidth * i + columnWidth / 2) - childW/2;
            // Vertical centring; equals 0 here because onMeasure makes every tab the full height.
            final int ct = (height - childH) / 2;
            child.layout(cl, ct, cl + childW, ct + childH);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes are taken from the specs whatever their mode, so the footer fills exactly what the
        // parent offers.
        final int mw = MeasureSpec.getSize(widthMeasureSpec);
        final int mh = MeasureSpec.getSize(heightMeasureSpec);

        final float density = getResources().getDisplayMetrics().scaledDensity;
        if (tabs.size() > 0) {
            // Each tab is forced to its column width minus 20 scaled px and to the full height.
            // For example, mw 1000, 5 tabs and density 2 give a column of 200 and a tab width of
            // 160.
            final float pads = 20 * density;
            final int columnWidth = mw / tabs.size();
            for (int i = 0; i < tabs.size(); i++) {
                tabs.get(i).measure(MeasureSpec.makeMeasureSpec((int) (columnWidth - pads),
                        MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mh, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(mw, mh);
    }

    /**
     * Keeps every tab in step with the footer; tabs added later get the same state in setTabs.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (View v: tabs) {
            v.setEnabled(enabled);
        }
    }
}
