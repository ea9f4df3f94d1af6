/*
 * Base view for an explorer item that can carry a FileMenu: it stretches its content to the full
 * item size, forwards menu actions to a MenuItemClickListener and offers empty swipe hooks that
 * SwipeGridView calls. openMenu keeps at most one menu open in the parent grid by closing the
 * others first, and a call that closes another menu does not open this one. In selection mode,
 * performGridClick reports the item to its SwipeGridView parent as a click on the position stored
 * in the holder.
 */
package com.beltevia.mlwg3.explorer;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.GridView;

/**
 * Basic list item with context action menu functionality.
 */
public class MenuListItemView extends FrameLayout {

    public int menuFlags = 0;
    public int swipeMenuFlags = 0;
    public boolean selectionMode = false;
    public boolean pinned = false;
    /**
     * While this is set on any item, SwipeGridView drops every new touch.
     */
    public boolean swiping = false;
    /**
     * performGridClick casts this to ViewHolder, so it must be one whenever selectionMode is set.
     */
    public Object holder;
    // Override this to create and add the content view.
    protected View content;
    // Background item shown on swipe.
    protected View background;

    public MenuListItemView(final Context context) {
        super(context);
        this.init();
    }

    public MenuListItemView(final Context context, final AttributeSet attr) {
        super(context, attr);
        this.init();
    }

    public MenuListItemView(final Context context, final AttributeSet attr, final int defStyle) {
        super(context, attr, defStyle);
        this.init();
    }

    protected void init() {
    }

    /**
     * Hands the action flags and this view to the listener; ignored when no listener is set.
     */
    public final void dispatchAction(final int action) {
        if (this.listener != null) {
            this.listener.onMenuItemClick(this, action);
        }
    }

    protected final void performGridClick() {
        if (this.selectionMode) {
            ViewParent p = this.getParent();
            if (p instanceof SwipeGridView) {
                SwipeGridView spv = (SwipeGridView) p;
                if (this.holder != null) {
                    // The holder's item value is passed as the grid position, so it has to match
                    // the item's adapter index.
                    spv.clickItem(this, ((ViewHolder) this.holder).item.value);
                }
            }
        }
    }

    /**
     * No-op hooks SwipeGridView calls on the pressed item for a horizontal swipe: start once past
     * the slop, move on each later move event, end on up or cancel.
     */
    public void onSwipeStart(PointF startPoint, MotionEvent event) {
    }

    public void onSwipeMove(MotionEvent event) {
    }

    public void onSwipeEnd(MotionEvent event) {
    }

    public final void setListener(MenuItemClickListener l) {
        this.listener = l;
    }

    public void closeMenu() {
        if (this.menu != null) {
            this.menu.hide();
        }
    }

    public final boolean isMenuOpen() {
        return this.menu != null ? this.menu.isOpened() : false;
    }

    /*
     * Make sure only a maximum of 1 menu is open.
     */
    public final void openMenu() {
        // Nothing happens while menuFlags is 0; otherwise menu must already be set.
        if (this.menuFlags != 0) {
            boolean closed = false;
            // First close any open menus.
            ViewParent p = this.getParent();
            // Only siblings inside a GridView parent, SwipeGridView included, are checked.
            if (p instanceof GridView) {
                GridView g = (GridView) p;
                int n = g.getChildCount();
                for (int i = 0; i < n; i++) {
                    View v = g.getChildAt(i);
                    if (v instanceof MenuListItemView) {
                        MenuListItemView mv = (MenuListItemView) v;
                        if (mv != this && mv.isMenuOpen()) {
                            mv.closeMenu();
                            closed = true;
                        }
                    }
                }
            }

            // Show menu.
            if (!closed) {
                this.menu.showButtons(this.menuFlags);
            }
        }
    }

    /**
     * Forces onLayout to place content again even when the bounds have not changed.
     */
    public final void markForLayout() {
        this.needsLayout = true;
        this.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec modes are ignored: the item takes the offered size even for AT_MOST or UNSPECIFIED,
        // and content is given exactly that size.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        if (this.content != null) {
            this.content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        this.setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only content is placed here, at the item's full size.
        if (changed || this.needsLayout) {
            this.needsLayout = false;

            final int width = r - l;
            final int height = b - t;

            if (this.content != null) {
                this.content.layout(0, 0, width, height);
            }
        }
    }

    protected MenuItemClickListener listener;
    protected FileMenu menu;
    protected boolean needsLayout;
}
