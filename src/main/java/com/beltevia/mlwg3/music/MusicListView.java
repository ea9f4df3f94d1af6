/*
 * Slide-in playlist panel laid over the player: a nearly transparent frame holding a ListView of
 * the current AudioPlayer playlist. showList and hideList place the list, run a 300 ms
 * TranslateAnim and let the matching animation listener commit the final layout. Tapping the frame
 * hides the panel, and tapping a row plays that track. onMeasure sets the list to 200 scaled
 * pixels wide and the full height.
 */
package com.beltevia.mlwg3.music;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.beltevia.mlwg3.view.TranslateAnim;

public class MusicListView extends FrameLayout {
    AudioPlayer player;
    ListView listView;
    private PlaylistAdapter adapter;

    public MusicListView(Context context) {
        super(context);

        this.init();
    }

    public MusicListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.init();
    }

    public MusicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.init();
    }

    private void init() {
        // Alpha 1 of 255 is practically invisible, and the frame still catches taps through its
        // click listener.
        setBackgroundColor(Color.argb(1, 0, 0, 0));
        setOnClickListener(new HideListClickListener(this));

        this.listView = new ListView(this.getContext());
        this.listView.setBackgroundColor(Color.argb(230, 32, 32, 32));
        this.addView(this.listView);

        this.player = AudioPlayer.getInstance();
        adapter = new PlaylistAdapter(this, (byte) 0);
        this.listView.setAdapter(adapter);

        listView.setOnItemClickListener(new SelectItemListener(this));

        // Only the list starts hidden; the frame's own visibility is left to showList and
        // HideAnimationListener.
        this.listView.setVisibility(View.GONE);
    }

    /**
     * Slides the list from x 0 to -width over 300 ms. HideAnimationListener then commits the box
     * fromX..fromY by toX..toY, for example -400..0 for a 400 px list, and hides both views.
     */
    final void hideList() {
        int width = this.listView.getWidth();
        int height = this.getHeight();
        TranslateAnim anim = new TranslateAnim(-width);
        anim.fromX = -width;
        anim.fromY = 0;
        anim.toX = 0;
        anim.toY = height;
        anim.setAnimationListener(new HideAnimationListener(
                this));
        anim.setDuration(300);
        this.listView.clearAnimation();
        this.listView.startAnimation(anim);
    }

    /**
     * Places the list off the left edge, shows both views and refreshes the rows so the highlight
     * follows the current track. ShowAnimationListener then commits the box; read as left, top,
     * right, bottom, these fields give 0, 0, width, height, which is 0 to 400 for a 400 px list.
     */
    public final void showList() {
        int width = this.listView.getWidth();
        int height = this.getHeight();
        this.listView.layout(-width, 0, 0, height);
        this.setVisibility(View.VISIBLE);
        this.listView.setVisibility(View.VISIBLE);

        adapter.notifyDataSetChanged();
        TranslateAnim anim = new TranslateAnim(width);
        anim.fromX = 0;
        anim.fromY = width;
        anim.toX = 0;
        anim.toY = height;
        anim.setAnimationListener(new ShowAnimationListener(
                this));
        anim.setDuration(300);
        this.listView.clearAnimation();
        this.listView.startAnimation(anim);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // The list is laid out only when the frame's bounds change, so the box set by the
        // animation listeners is not reset on every layout pass.
        if (changed) {
            int listWidth = listView.getMeasuredWidth();
            int listHeight = listView.getMeasuredHeight();
            listView.layout(0, 0, listWidth, listHeight);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Example: 200 at a scaled density of 2.0 gives a 400 px list.
        int listWidth = (int) (200 * getResources().getDisplayMetrics().scaledDensity);
        int listWidthSpec = MeasureSpec.makeMeasureSpec(listWidth,
                MeasureSpec.EXACTLY);
        int listHeightSpec = MeasureSpec.makeMeasureSpec(measureHeight,
                MeasureSpec.EXACTLY);
        listView.measure(listWidthSpec, listHeightSpec);

        this.setMeasuredDimension(measureWidth, measureHeight);
    }
}
