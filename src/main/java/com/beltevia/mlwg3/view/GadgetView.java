/*
 * Bar holding a transfer panel and a music control panel, with a one-scaled-pixel divider between
 * them when both are shown. It listens to transfer and playback callbacks, refreshes the matching
 * panel, and re-checks whether anything is active: playback PLAYING or PAUSED, or
 * FileActionManager running. When nothing is active, the bar is GONE. onMeasure and onLayout each
 * read those two conditions again. When both panels show, reversed decides which one is a
 * childHeight-wide square and which takes the rest of the width.
 */
package com.beltevia.mlwg3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.fileops.FileActionManager;
import com.beltevia.mlwg3.fileops.TransferListener;
import com.beltevia.mlwg3.fileops.TransferState;
import com.beltevia.mlwg3.music.AudioPlayer;
import com.beltevia.mlwg3.music.MusicControlListener;
import com.beltevia.mlwg3.music.PlaybackState;

/**
 * This view shows the transfer progress bar and the music controls.
 */
public class GadgetView extends FrameLayout implements TransferListener, MusicControlListener {

    public final void setListener(GadgetActions listener) {
        this.listener = listener;
    }

    GadgetActions listener;

    private TransferBar leftPanel;

    private MusicControlBar rightPanel;

    private View divider;

    /**
     * Becoming visible refreshes both panels so they show current data; updateVisibility also goes
     * through this override.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            rightPanel.refresh();
            leftPanel.refresh();
        }
    }

    /**
     * Children are added as transfer panel, divider, music panel; with reversed false the music
     * panel is the square when both show.
     */
    private void initPanels() {
        setBackgroundResource(R.color.gadget_bg);
        leftPanel = new TransferBar(this, getContext());
        rightPanel = new MusicControlBar(this, getContext());
        divider = new View(getContext());
        divider.setBackgroundResource(R.color.black);
        addView(leftPanel);
        addView(divider);
        addView(rightPanel);
        reversed = false;
    }

    public GadgetView(Context context) {
        super(context);
        initPanels();
    }

    public GadgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPanels();
    }

    public GadgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPanels();
    }

    // Chooses which panel takes the wide slot when both are shown.
    static void setReversed(GadgetView view, boolean reversed) {
        view.reversed = reversed;
        view.requestLayout();
    }

    /**
     * A list change can start or stop the transfer, so visibility is re-checked and a layout pass
     * decides again which panels appear.
     */
    @Override
    public final void onListChanged() {
        leftPanel.refresh();
        updateVisibility();
        requestLayout();
    }

    /**
     * Only rebinds the transfer panel; visibility and layout are left to onListChanged.
     */
    @Override
    public final void onEntry(TransferState state) {
        leftPanel.bindTask(state);
    }

    @Override
    public final void onTrackStarted() {
        rightPanel.refresh();
    }

    /**
     * Playback entering or leaving PLAYING/PAUSED changes which panels show, hence the visibility
     * check and the new layout pass.
     */
    @Override
    public final void onStateChanged() {
        rightPanel.updatePlayButton();
        updateVisibility();
        requestLayout();
    }

    /**
     * Runs on every position tick and touches only the progress display, so no layout pass is
     * triggered.
     */
    @Override
    public final void onPositionTick() {
        rightPanel.updateProgress();
    }

    /**
     * GONE takes the bar out of its parent's layout when neither playback nor transfer is active.
     */
    private void updateVisibility() {
        final AudioPlayer player = AudioPlayer.getInstance();
        if (player.getState() == PlaybackState.PLAYING ||
                player.getState() == PlaybackState.PAUSED
                || FileActionManager.getInstance().running) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    boolean reversed = false;

    /**
     * Reads player and transfer state again instead of keeping it from onMeasure. Each state
     * change is followed by requestLayout (onListChanged, onStateChanged), so both passes see the same
     * state.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;

        final boolean hasPlayer = AudioPlayer.getInstance().getState() == PlaybackState.PLAYING
                || AudioPlayer.getInstance().getState() == PlaybackState.PAUSED;
        final boolean hasTransfer = FileActionManager.getInstance().running;
        // Uses the widths measured in onMeasure: the left panel starts at 0 and the divider
        // follows right after it.
        if (hasPlayer && hasTransfer) {
            if (reversed) {
                leftPanel.layout(0, 0, leftPanel.getMeasuredWidth(),  height);
                divider.layout(leftPanel.getMeasuredWidth(), 0, leftPanel.getMeasuredWidth() + divider.getMeasuredWidth(), height);
                rightPanel.layout(leftPanel.getMeasuredWidth() + divider.getMeasuredWidth(), 0, width, height);
            } else {
                leftPanel.layout(0, 0, leftPanel.getMeasuredWidth(),  height);
                divider.layout(leftPanel.getMeasuredWidth(), 0, leftPanel.getMeasuredWidth() + divider.getMeasuredWidth(), height);
                // The music panel is anchored to the right edge. With mw 1000, density 2
                // (childHeight 100, divider 2 px), the left panel spans 0 to 898, the divider 898
                // to 900 and the music panel 900 to 1000.
                rightPanel.layout(width - rightPanel.getMeasuredWidth(), 0, width, height);
            }
        } else {
            // With only one condition true, that panel fills the whole box; with neither, no child
            // is laid out.
            if (hasPlayer) {
                rightPanel.layout(0, 0, width, height);
            }
            if (hasTransfer) {
                leftPanel.layout(0, 0, width, height);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int mw = MeasureSpec.getSize(widthMeasureSpec);
        final int mh = MeasureSpec.getSize(heightMeasureSpec);
        final float density = getResources().getDisplayMetrics().scaledDensity;

        final int childHeight;
        // Narrow widths (under 460 scaled px) get the taller 82 scaled px bar, and wider ones get
        // 50. For example, density 2 and mw 800 give 920 > 800, so the height is 164 px.
        if (density * 460 > mw) {
            childHeight = (int) (82f * density);
        } else {
            childHeight = (int) (50f * density);
        }
        final boolean hasPlayer = AudioPlayer.getInstance().getState() == PlaybackState.PLAYING
                || AudioPlayer.getInstance().getState() == PlaybackState.PAUSED;
        final boolean hasTransfer = FileActionManager.getInstance().running;
        // Child visibility is set here during measure, so the children marked GONE match the cases
        // onLayout places.
        if (hasPlayer && hasTransfer) {
            rightPanel.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            leftPanel.setVisibility(View.VISIBLE);
            if (reversed) {
                // Reversed: the transfer panel becomes a childHeight square and the music panel
                // takes mw minus childHeight minus density.
                leftPanel.measure(MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
                // The divider is density pixels wide, truncated; density 1.5 gives 1 px.
                divider.measure(MeasureSpec.makeMeasureSpec((int) density, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
                rightPanel.measure(MeasureSpec.makeMeasureSpec((int) (mw - childHeight - density), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            } else {
                rightPanel.measure(MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
                divider.measure(MeasureSpec.makeMeasureSpec((int) density, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
                leftPanel.measure(MeasureSpec.makeMeasureSpec((int) (mw - childHeight - density), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            }
        } else {
            divider.setVisibility(View.GONE);
            rightPanel.setVisibility(View.GONE);
            leftPanel.setVisibility(View.GONE);
            if (hasPlayer) {
                rightPanel.setVisibility(View.VISIBLE);
                rightPanel.measure(MeasureSpec.makeMeasureSpec(mw, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            }
            if (hasTransfer) {
                leftPanel.setVisibility(View.VISIBLE);
                leftPanel.measure(MeasureSpec.makeMeasureSpec(mw, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            }
        }
        // The height is always childHeight whatever the height spec says; the width fills the
        // spec.
        setMeasuredDimension(mw, childHeight);
    }

    /**
     * Refreshes the music panel, then replays both change handlers so panels, visibility and
     * layout all reflect current state.
     */
    public final void refreshAll() {
        rightPanel.refresh();
        onStateChanged();
        onListChanged();
    }
}
