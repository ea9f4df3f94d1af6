/*
 * Builds and positions a strip of image buttons, one per set flag bit, for acting on a file item.
 * setButtons and showButtons rebuild the buttons from a flag mask and place the buttonBar child
 * either just past the right edge, slid in, or over the whole item in grid mode; hide reverses
 * this. The view's own onLayout is empty, so the bar is placed only by explicit layout calls and
 * by onAnimationEnd, which moves it to its final bounds when a slide ends and then calls
 * arrangeButtons. notifyAction hands an action's flags to the registered MenuActionListener.
 */
package com.beltevia.mlwg3.explorer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.view.BarButton;
import com.beltevia.mlwg3.view.TranslateAnim;

/**
 * Action button menu of a file item. It is shown either as a bar that slides in from the right or, in grid mode, as a
 * grid of buttons covering the item.
 */
public class FileMenu extends FrameLayout implements Animation.AnimationListener {

    /**
     * Width given to the bar by the last setButtons or showButtons call: button count times item
     * height in setButtons, the full item width in showButtons; it stays -1 until one of them
     * runs.
     */
    public int menuWidth = -1;
    /**
     * When true, showButtons adds no close button; setButtons never adds one either way.
     */
    public boolean hideClose = false;
    /**
     * Selects the grid arrangement in arrangeButtons and makes showButtons and hide switch
     * visibility instead of sliding the bar.
     */
    public boolean gridMode = false;

    public FileMenu(final Context context) {
        super(context);
        this.init();
    }

    public FileMenu(final Context context, final AttributeSet attr) {
        super(context, attr);
        this.init();
    }

    public FileMenu(final Context context, final AttributeSet attr, final int defStyle) {
        super(context, attr, defStyle);
        this.init();
    }

    /**
     * Creates the single child that holds every button; all other methods reach the buttons
     * through buttonBar.
     */
    private void init() {
        this.buttonBar = new FrameLayout(this.getContext());
        this.buttonBar.setBackgroundResource(R.color.menu_bg);
        this.addView(this.buttonBar);
    }

    /**
     * Rebuilds the buttons from flags without a close button and parks the bar just outside the
     * right edge, marked opened but not animated. Buttons appear in the order of the checks below,
     * not by bit value: favourites add and cancel first, then share, copy, move, delete and
     * information. With 3 buttons and an item height of 100 px the bar is 300 px wide and laid out
     * from x = w to w + 300.
     */
    public final void setButtons(int flags) {
        // Remove buttons.
        while (this.buttonBar.getChildCount() > 0) {
            this.buttonBar.removeViewAt(0);
        }

        // Enabled buttons as per the mask.
        if (FileUtils.hasFlag(flags, 0x100)) {
            BarButton b = new BarButton(this.getContext());
            b.setImageResource(R.drawable.b_6_favorites_add);
            b.setPressedResource(R.drawable.b_6_favorites_add_push);
            // The tag holds the button's flag bit; arrangeButtons reads every tag back as an
            // Integer.
            b.setTag(0x100);
            this.buttonBar.addView(b);
        }
        if (FileUtils.hasFlag(flags, 0x200)) {
            BarButton b = new BarButton(this.getContext());
            b.setImageResource(R.drawable.b_6_favorites_cancel);
            b.setPressedResource(R.drawable.b_6_favorites_cancel_push);
            b.setTag(0x200);
            this.buttonBar.addView(b);
        }
        if (FileUtils.hasFlag(flags, 1)) {
            BarButton b = new BarButton(this.getContext());
            b.setImageResource(R.drawable.b_4_share);
            b.setPressedResource(R.drawable.b_4_share_push);
            b.setTag(1);
            this.buttonBar.addView(b);
        }
        if (FileUtils.hasFlag(flags, 2)) {
            BarButton b = new BarButton(this.getContext());
            b.setImageResource(R.drawable.b_4_copy);
            b.setPressedResource(R.drawable.b_4_copy_push);
            b.setTag(2);
            this.buttonBar.addView(b);
        }
        if (FileUtils.hasFlag(flags, 4)) {
            BarButton b = new BarButton(this.getContext());
            b.setImageResource(R.drawable.b_4_move);
            b.setPressedResource(R.drawable.b_4_move_push);
            b.setTag(4);
            this.buttonBar.addView(b);
        }
        if (FileUtils.hasFlag(flags, 8)) {
            BarButton b = new BarButton(this.getContext());
            b.setImageResource(R.drawable.b_4_delete);
            b.setPressedResource(R.drawable.b_4_delete_push);
            b.setTag(8);
            this.buttonBar.addView(b);
        }
        if (FileUtils.hasFlag(flags, 0x10)) {
            BarButton b = new BarButton(this.getContext());
            b.setImageResource(R.drawable.b_4_information);
            b.setPressedResource(R.drawable.b_4_information_push);
            b.setTag(0x10);
            this.buttonBar.addView(b);
        }

        // Listeners are attached only after all buttons exist, a fresh one per button, each given
        // this menu.
        for (int i = 0; i < this.buttonBar.getChildCount(); i++) {
            final View c = this.buttonBar.getChildAt(i);
            c.setOnClickListener(new FileMenuItemClickListener(this));
        }

        int h = this.getHeight();
        final int w = this.getWidth();

        this.menuWidth = this.buttonBar.getChildCount() * h;
        // opened turns true here even though nothing slides in; isOpened reports true from now
        // until hide.
        this.opened = true;

        this.buttonBar.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(this.menuWidth, MeasureSpec.EXACTLY));
        // A left edge of w puts the bar beyond this view's right edge.
        this.buttonBar.layout(w, 0, w + this.menuWidth, h);

        this.arrangeButtons();
    }

    /**
     * Places the bar at the given horizontal span with top 0, then re-places the buttons to fit
     * the new size.
     */
    public final void layoutBar(int left, int right, int bottom) {
        this.buttonBar.layout(left, 0, right, bottom);
        this.arrangeButtons();
    }

    public final void setActionListener(MenuActionListener listener) {
        this.actionListener = listener;
    }

    public final boolean isOpened() {
        return this.opened;
    }

    /**
     * In bar mode the bar slides out and onAnimationEnd lays it out at left w, top 0, right w plus
     * bar width, bottom h; in grid mode it is only hidden and not relaid. opened turns false at
     * once, before any slide finishes.
     */
    public final void hide() {
        final int w = this.getWidth();
        final int h = this.getHeight();

        if (this.gridMode) {
            this.buttonBar.setVisibility(GONE);
        } else {
            // onAnimationEnd passes these fields to layout as left = fromX, top = toX, right =
            // fromY, bottom = toY, so they hold the bar's bounds after the slide rather than a
            // start and end point.
            TranslateAnim anim = new TranslateAnim(w - this.buttonBar.getLeft());
            anim.fromX = w;
            anim.fromY = w + this.buttonBar.getWidth();
            anim.toX = 0;
            anim.toY = h;
            anim.setAnimationListener(this);
            anim.setDuration(300);
            // Clearing first replaces any slide still running, and onAnimationEnd ignores an
            // animation that is no longer the bar's current one.
            this.buttonBar.clearAnimation();
            this.buttonBar.startAnimation(anim);
        }
        this.opened = false;
    }

    /**
     * Rebuilds the buttons like setButtons but adds a close button (tag 0x1000) unless hideClose
     * is set, gives the bar the full item size and shows it: covering the item in grid mode, or
     * slid in from the right to end at 0, 0, w, h.
     */
    public final void showButtons(int flags) {
        // Remove buttons.
        while (this.buttonBar.getChildCount() > 0) {
            this.buttonBar.removeViewAt(0);
        }

        // Enabled buttons as per the mask.
        if (FileUtils.hasFlag(flags, 0x100)) {
            BarButton b = new BarButton(this.getContext());
            b.setImageResource(R.drawable.b_6_favorites_add);
            b.setPressedResource(R.drawable.b_6_favorites_add_push);
            b.setTag(0x100);
            this.buttonBar.addView(b);
        }
        if (FileUtils.hasFlag(flags, 0x200)) {
            BarButton b = new BarButton(this.getContext());
            b.setImageResource(R.drawable.b_6_favorites_cancel);
            b.setPressedResource(R.drawable.b_6_favorites_cancel_push);
            b.setTag(0x200);
            this.buttonBar.addView(b);
        }
        if (FileUtils.hasFlag(flags, 1)) {
            BarButton b = new BarButton(this.getContext());
            b.setImageResource(R.drawable.b_4_share);
            b.setPressedResource(R.drawable.b_4_share_push);
            b.setTag(1);
            this.buttonBar.addView(b);
        }
        if (FileUtils.hasFlag(flags, 2)) {
            BarButton b = new BarButton(this.getContext());
            b.setImageResource(R.drawable.b_4_copy);
            b.setPressedResource(R.drawable.b_4_copy_push);
            b.setTag(2);
            this.buttonBar.addView(b);
        }
        if (FileUtils.hasFlag(flags, 4)) {
            BarButton b = new BarButton(this.getContext());
            b.setImageResource(R.drawable.b_4_move);
            b.setPressedResource(R.drawable.b_4_move_push);
            b.setTag(4);
            this.buttonBar.addView(b);
        }
        if (FileUtils.hasFlag(flags, 8)) {
            BarButton b = new BarButton(this.getContext());
            b.setImageResource(R.drawable.b_4_delete);
            b.setPressedResource(R.drawable.b_4_delete_push);
            b.setTag(8);
            this.buttonBar.addView(b);
        }
        if (FileUtils.hasFlag(flags, 0x10)) {
            BarButton b = new BarButton(this.getContext());
            b.setImageResource(R.drawable.b_4_information);
            b.setPressedResource(R.drawable.b_4_information_push);
            b.setTag(0x10);
            this.buttonBar.addView(b);
        }

        // The close button is always added last, so in arrangeButtons it never shifts the grid
        // slots of the other buttons.
        if (!this.hideClose) {
            BarButton b = new BarButton(this.getContext());
            b.setImageResource(R.drawable.b_4_close);
            b.setTag(0x1000);
            this.buttonBar.addView(b);
        }

        for (int i = 0; i < this.buttonBar.getChildCount(); i++) {
            final View c = this.buttonBar.getChildAt(i);
            c.setOnClickListener(new FileMenuButtonClickListener(this));
        }

        int w = this.getWidth();
        int h = this.getHeight();

        this.menuWidth = w;

        this.buttonBar.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

        if (this.gridMode) {
            this.buttonBar.layout(0, 0, w, h);
            this.buttonBar.setVisibility(VISIBLE);
        } else {
            // Parks the bar one full width to the right; when the slide ends onAnimationEnd lays
            // it out at left 0, top 0, right w, bottom h from the fields set below.
            this.buttonBar.layout(w, 0, w * 2, h);
            final TranslateAnim anim = new TranslateAnim(-w);
            anim.toY = h;
            anim.fromX = 0;
            anim.fromY = w;
            anim.toX = 0;
            anim.setAnimationListener(this);
            anim.setDuration(300);
            this.buttonBar.clearAnimation();
            this.buttonBar.startAnimation(anim);
        }
        this.opened = true;

        // Arranges against the bar's current bounds; in bar mode onAnimationEnd arranges again
        // once the bar reaches its final place.
        this.arrangeButtons();
    }

    /**
     * Left empty so the framework's layout pass never repositions buttonBar; its bounds come only
     * from the explicit layout calls in this class and from layoutBar.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * Positions the buttons inside the bar's current width and height, and does nothing when there
     * are none. Grid mode places up to three per row at left, centre and right; bar mode splits
     * the width evenly.
     */
    public final void arrangeButtons() {
        int w = this.buttonBar.getWidth();
        int h = this.buttonBar.getHeight();

        int n = this.buttonBar.getChildCount();
        if (n == 0) {
            return;
        }

        if (this.gridMode) {
            // Grid mode layout.
            final float density = this.getResources().getDisplayMetrics().scaledDensity;

            // Positions not set for a button are kept from the previous one.
            int x = 0;
            int y = 0;

            for (int i = 0; i < n; i++) {
                final BarButton button = (BarButton) this.buttonBar.getChildAt(i);
                button.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));

                // Every button gets an Integer tag in setButtons or showButtons, and this unboxing
                // depends on it.
                if ((Integer) button.getTag() == 0x1000) {
                    // Close button.
                    int px = (int) (w - 10.0f * density);
                    int py = (int) (h - 10.0f * density);
                    x = px - button.getMeasuredWidth();

                    button.layout(x, py - button.getMeasuredHeight(), px, py);
                } else {
                    // Flow layout.
                    int row = i / 3;
                    int column = i % 3;
                    switch (column) {
                        case 0:
                            x = (int) (10.0f * density);
                            break;
                        case 1:
                            // Centred horizontally: a 60 px button in a 300 px bar starts at 120.
                            x = (w / 2) - (button.getMeasuredWidth() / 2);
                            break;
                        case 2:
                            x = (int) (w - 10.0f * density - button.getMeasuredWidth());
                            break;
                    }

                    // Only the first two rows have a centre (32 and 78 scaled dp, i.e. 64 and 156
                    // px at density 2); for the seventh button onward y stays at the second row.
                    switch (row) {
                        case 0:
                            y = (int) (32.0f * density);
                            break;
                        case 1:
                            y = (int) (78.0f * density);
                            break;
                    }

                    int top = y - button.getMeasuredHeight() / 2; // Center button at target position.
                    button.layout(x, top, x + button.getMeasuredWidth(), top + button.getMeasuredHeight());
                }
            }
        } else {
            // Bar menu layout.
            w /= n;
            for (int i = 0; i < n; i++) {
                this.buttonBar.getChildAt(i).layout(i * w, 0, i * w + w, h);
            }
        }
    }

    /**
     * Forwards the chosen action's flags; with no listener registered the action is dropped.
     */
    public final void notifyAction(int flags) {
        if (this.actionListener != null) {
            this.actionListener.onMenuAction(flags);
        }
    }

    @Override
    public void onAnimationEnd(Animation anim) {
        // Reacts only to the bar's current animation, and only to a TranslateAnim, whose fields
        // carry the final bounds.
        if (this.buttonBar.getAnimation() == anim) {
            if (anim instanceof TranslateAnim) {
                TranslateAnim translate = (TranslateAnim) anim;
                // The animation is cleared before the bar is moved to those bounds, then the
                // buttons are arranged for the new size.
                this.buttonBar.clearAnimation();
                this.buttonBar.layout(translate.fromX, translate.toX, translate.fromY, translate.toY);
                this.arrangeButtons();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public FrameLayout buttonBar;

    /**
     * True from setButtons or showButtons until hide; MenuListItemView reads it through isOpened,
     * and SwipeGridView through isMenuOpen.
     */
    private boolean opened = false;
    private MenuActionListener actionListener;
}
