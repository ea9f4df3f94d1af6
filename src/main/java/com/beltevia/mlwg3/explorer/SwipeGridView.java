/*
 * A GridView that sizes its columns from its width and runs its own touch handling. onTouchEvent
 * tracks one gesture in gestureState: 0 at down, 1 for a possible tap, 3 for a horizontal swipe
 * handed to the pressed MenuListItemView, 4 for a vertical drag that scrolls the grid and may
 * report pull-down or drag-up to the GridDragListener. Taps go through clickItem, the only route
 * to the framework's performItemClick, because the override always returns false. onLayout posts
 * relayoutTask when the size or item count changes.
 */
package com.beltevia.mlwg3.explorer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * Grid view that detects horizontal swipes on its items and vertical drags, and performs the item clicks itself.
 * Swipes are passed to the touched MenuListItemView, drags are reported to the drag listener.
 */
public class SwipeGridView extends GridView {
    public int rowHeight = 130;
    /**
     * Target column width in pixels; updateColumns fits as many columns as the width allows.
     */
    public int targetColumnWidth = 140;

    private Runnable relayoutTask = new SwipeGridRefresher(this);
    private PointF pendingPoint = null;
    private int lastItemCount = 0;
    PointF startPoint;
    PointF lastPoint;
    /**
     * 0 = nothing yet, 1 = tap pending, 3 = swipe, 4 = vertical drag.
     */
    int gestureState;
    /**
     * Adapter position under the down point, or -1 when no child was hit.
     */
    private int pressedPosition;
    View pressedView;

    public SwipeGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwipeGridView(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.init();
    }

    public SwipeGridView(final Context context, final AttributeSet attr) {
        super(context, attr);
        this.init();
    }

    public SwipeGridView(final Context context) {
        super(context);
        this.init();
    }

    private void init() {
        this.setColumnWidth(0);
        this.setVerticalSpacing(0);
        this.setHorizontalSpacing(0);
    }

    private GridDragListener dragListener;

    /**
     * Column count is width / targetColumnWidth, or 3 when that is 0: a 1080 px grid gets 7
     * columns of 154 px, a 100 px grid 3 columns of 33 px. The adapter must be a BaseAdapter; it
     * is notified so its items are rebuilt for the new columns.
     */
    final void updateColumns() {
        int n = this.getWidth() / this.targetColumnWidth;
        if (n == 0) {
            n = 3;
        }

        if (n > 0) {
            int columnWidth = this.getWidth() / n;

            super.setNumColumns(n);
            setColumnWidth(columnWidth);
            setVerticalSpacing(0);
            setHorizontalSpacing(0);
            setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        }

        // Refresh the items with the new columns.
        final BaseAdapter adapter = (BaseAdapter) this.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final void clickItem(final View view, final int position) {
        // Calls the framework's click handling directly, going around the override below.
        super.performItemClick(view, position, 0);
    }

    @Override
    public boolean performItemClick(final View view, final int position, final long id) {
        return false;
    }

    @Override
    public void setNumColumns(final int numColumns) {
        // Only 1 is taken as given, with spacing stretched; any other request is replaced by the
        // width-based count, so setNumColumns(4) on a 1080 px grid yields 7.
        if (numColumns == 1) {
            super.setNumColumns(numColumns);
            setColumnWidth(0);
            setStretchMode(GridView.STRETCH_SPACING);
        } else {
            updateColumns();
        }
    }

    public final void setDragListener(GridDragListener l) {
        this.dragListener = l;
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);

        // Runs, once an adapter is set, when the size or the adapter's item count changes.
        // Removing the callback first keeps at most one relayout pending.
        if (this.getAdapter() != null && (changed || this.getAdapter().getCount() != this.lastItemCount)) {
            this.lastItemCount = this.getAdapter().getCount();

            // Recompute the columns after this layout pass.
            if (this.getNumColumns() > 1) {
                this.getHandler().removeCallbacks(this.relayoutTask);
                this.getHandler().postDelayed(this.relayoutTask, 1);
            }
        }
    }

    @Override
    public int pointToPosition(final int x, final int y) {
        // Scans children from last to first and returns the adapter position of the first visible
        // child whose bounds hold the point, or -1; where bounds overlap the later child wins.
        for (int i = this.getChildCount() - 1; i >= 0; i--) {
            View child = this.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                Rect rect = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                if (rect.contains(x, y)) {
                    return this.getFirstVisiblePosition() + i;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        boolean b = false;

        final int action = ev.getAction();
        final float density = this.getResources().getDisplayMetrics().scaledDensity;
        // Movement threshold of 20 scaled dp, which is 40 px at density 2.
        final float slop = 20.0f * density;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Save position.
                this.startPoint = new PointF(ev.getX(), ev.getY());
                this.lastPoint = new PointF(ev.getX(), ev.getY());
                this.gestureState = 0;
                this.pressedPosition = this.pointToPosition((int) this.startPoint.x, (int) this.startPoint.y);
                this.pressedView = null;
                this.pendingPoint = null;
                if (this.pressedPosition >= 0) {
                    this.pressedView = this.getChildAt(this.pressedPosition - this.getFirstVisiblePosition());
                }

                // If the item has an open menu or is swiping ignore the touch events.
                if (this.pressedView instanceof MenuListItemView) {
                    MenuListItemView mView = (MenuListItemView) this.pressedView;
                    // A down that returns false gets none of the rest of this gesture, so an item
                    // with an open menu or a running swipe keeps the touch from the grid entirely.
                    if (mView.isMenuOpen() || mView.swiping) {
                        return b;
                    }
                }

                // Close other menus.
                boolean closedMenu = false;
                for (int i = 0; i < this.getChildCount(); i++) {
                    View view = this.getChildAt(i);
                    if (view instanceof MenuListItemView) {
                        MenuListItemView mView = (MenuListItemView) view;
                        // Any item in the middle of a swipe also blocks the whole gesture.
                        if (mView.swiping) {
                            return b;
                        }

                        if (mView != this.pressedView && mView.isMenuOpen()) {
                            mView.closeMenu();
                            closedMenu = true;
                        }
                    }
                }

                // A down that closed another menu is spent on closing it: the state stays 0 and
                // the grid gets nothing more of this gesture.
                if (!closedMenu) {
                    this.gestureState = 1;
                } else {
                    return b;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A tap fires only if no move crossed the slop; the position is the one
                // pointToPosition found at the down.
                if (this.gestureState == 1 && this.pressedPosition >= 0) {
                    this.clickItem(this.pressedView, this.pressedPosition);
                }

                if (this.gestureState == 3 && this.pressedView instanceof MenuListItemView) {
                    MenuListItemView mView = (MenuListItemView) this.pressedView;
                    mView.onSwipeEnd(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Until the slop is crossed the dominant axis decides the gesture: at density 2,
                // dx 50 and dy 10 start a swipe, while dx 10 and dy 45 start a drag.
                if (this.gestureState <= 1) {
                    // A move with no recorded down is consumed without reaching the grid.
                    if (this.startPoint == null) {
                        return true;
                    }
                    final float dx = ev.getX() - this.startPoint.x;
                    final float dy = ev.getY() - this.startPoint.y;
                    final float adx = Math.abs(dx);
                    final float ady = Math.abs(dy);

                    if (adx >= slop || ady >= slop) {
                        // User has interacted.
                        if (adx > ady) {
                            // Swipe detected, don't forward event.
                            this.gestureState = 3;
                            if (this.pressedView instanceof MenuListItemView) {
                                MenuListItemView mView = (MenuListItemView) this.pressedView;
                                mView.onSwipeStart(this.startPoint, ev);
                            }
                            // Returning before super keeps the grid from scrolling while the item
                            // swipes.
                            return true;
                        } else {
                            // Cancel click, continue with touch event.
                            this.gestureState = 4;
                        }
                    }
                } else if (this.gestureState == 3 && this.pressedPosition >= 0) {
                    // Swipe.
                    if (this.pressedView instanceof MenuListItemView) {
                        MenuListItemView mView = (MenuListItemView) this.pressedView;
                        mView.onSwipeMove(ev);
                    }
                    // Swipe moves are likewise kept from the grid.
                    return true;
                } else if (this.gestureState == 4) {
                    // Drag.
                    float touchY = ev.getY();
                    // Distance is measured from lastPoint rather than the down point; the limit is
                    // 40 scaled dp, 80 px at density 2.
                    double drag = (touchY - this.lastPoint.y);
                    final float limit = 40.0f * density;

                    if (drag > 0.0f) {
                        // At the top when the first item is visible and its top is not cut off (an
                        // empty list is at the top).
                        if (this.getFirstVisiblePosition() <= 0 && (this.getChildCount() == 0 || this.getChildAt(0).getTop() >= 0)) {
                            b = true;
                        } else {
                            // Not yet at the top: the reference point follows the finger, so a
                            // pull-down only counts from the moment the top is reached.
                            this.lastPoint = new PointF(ev.getX(), ev.getY());
                        }

                        // lastPoint is not moved while at the top, so once the distance passes the
                        // limit onPullDown is called again on each further move.
                        if (b && drag > limit) {
                            if (this.dragListener != null) {
                                this.dragListener.onPullDown();
                            }
                        }
                    } else if (limit < -drag) {
                        if (this.dragListener != null) {
                            this.dragListener.onDragUp();
                        }
                    }
                }
                break;
        }

        // Every event reaching this point, drags included, also goes to the GridView, whose result
        // is returned; the earlier b only gated the pull-down call.
        b = super.onTouchEvent(ev);
        if (!b) {
            Log.d("SwipeGridView", "");
        }
        return b;
    }
}
