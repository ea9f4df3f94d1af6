/*
 * List row for one file that can be swiped to uncover a FileMenu behind its content. Swipe start,
 * move and end post messages to FileListItemSwipeHandler, 256 while moving and 257 at the end,
 * each carrying the touch x and y, so the handler sees them in order. closeMenu hides the menu and
 * animates the content back to x 0. onAnimationStart and onAnimationEnd set and clear swiping, and
 * the end callback lays the animated view out at its final bounds. A thin divider runs along the
 * bottom edge.
 */
package com.beltevia.mlwg3.explorer;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.view.TranslateAnim;

public class FileListItemView extends MenuListItemView implements Animation.AnimationListener {
	
	private View divider;
	
	/**
	 * Swipe origin, recorded in onSwipeStart.
	 */
	int downX;
	private int downY;
	
	/**
	 * Created with the view, so it is bound to the looper of the thread that constructs the view.
	 */
	private Handler touchHandler = new FileListItemSwipeHandler(this);
	
	public FileListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MenuListItemView's constructors already call init(), so the row is built again here.
		init();
	}

	public FileListItemView(Context context) {
		super(context);
	}
	
	public FileListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Children are added as content, menu, then divider, so the divider draws above both; the
	 * content layout is inflated with no parent and attached by addView.
	 */
	@Override
	protected final void init() {
		super.init();
		content = LayoutInflater.from(getContext()).inflate(R.layout.cell_list_file, null);
		menu = new FileMenu(getContext());
		menu.setActionListener(new FileListItemListener(this));
		divider = new View(getContext());
		divider.setBackgroundResource(R.color.border);
		background = content.findViewById(R.id.cell_iv_action);
		background.setOnClickListener(new FileListItemClickListener(this));
		addView(content);
		addView(menu);
		addView(divider);
	}

	@Override
	public final void onSwipeStart(PointF origin, MotionEvent event) {
		// Pinned rows, or rows without a menu, ignore the swipe. The menu's buttons come from
		// swipeMenuFlags, and the action area is hidden before the first position message.
		if (menu != null && !pinned) {
			downX = (int) origin.x;
			downY = (int) origin.y;
			menu.setButtons(swipeMenuFlags);
			background.setVisibility(INVISIBLE);
			int x = (int) event.getX();
			int y = (int) event.getY();
			// The first message carries the current event point; origin only seeds downX and
			// downY.
			Message msg = new Message();
			msg.what = 256;// swipe in progress
			msg.arg1 = x;
			msg.arg2 = y;
			touchHandler.sendMessage(msg);
		}
	}

	@Override
	public final void onSwipeMove(MotionEvent event) {
		if (menu != null && !pinned) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			Message msg = new Message();
			msg.what = 256;// swipe in progress
			msg.arg1 = x;
			msg.arg2 = y;
			touchHandler.sendMessage(msg);
		}
	}
	
	@Override
	public final void closeMenu(){
		// The menu is hidden and the action area shown again even when the content is already at x
		// 0, in which case no animation runs.
		if (menu != null){
			menu.hide();
			background.setVisibility(VISIBLE);
			if (content.getLeft() == 0){
				return;
			}
			int width = getWidth();
			int height = getHeight();
			// The constructor takes the negated current left offset. This class's onAnimationEnd
			// reads the four fields as left fromX, top toX, right fromY and bottom toY, which here
			// is 0, 0, width, height: the content ends exactly over the row.
			TranslateAnim anim = new TranslateAnim(-content.getLeft());
			anim.fromX = 0;
			anim.fromY = width;
			anim.toX = 0;
			anim.toY = height;
			anim.setAnimationListener(new FileListItemAnimationListener(this));
			anim.setDuration(300);
			// Any running animation on the content is cleared first so two translations do not
			// overlap.
			content.clearAnimation();
			content.startAnimation(anim);
		}
	}

	@Override
	public final void onSwipeEnd(MotionEvent event) {
		// Unlike start and move, the end message does not depend on menu being non-null; only
		// pinned rows skip it.
		if (!pinned) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			Message msg = new Message();
			msg.what = 257;// swipe finished
			msg.arg1 = x;
			msg.arg2 = y;
			touchHandler.sendMessage(msg);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only a TranslateAnim with a targetView is placed, but every animation end clears
		// swiping.
		if (animation instanceof TranslateAnim) {
			TranslateAnim anim = (TranslateAnim) animation;
			if (anim.targetView != null) {
				anim.targetView.clearAnimation();
				anim.targetView.layout(anim.fromX, anim.toX, anim.fromY, anim.toY);
				// Once the button bar has its final bounds, the menu arranges its buttons.
				if (anim.targetView == menu.buttonBar) {
					menu.arrangeButtons();
				}
			}
		}
		swiping = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// swiping stays true from animation start to end, so it marks a row animation in progress.
		swiping = true;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed again only when the bounds change or needsLayout is set.
		if (changed || needsLayout) {
			super.onLayout(changed, l, t, r, b);
			int w = r - l;
			int h = b - t;
			if (menu != null) {
				menu.layout(0, 0, w, h);
			}
			float density = getResources().getDisplayMetrics().scaledDensity;
			// The divider starts at (int)(h - density). For example, density 2.0 and h = 96 give a strip
			// from 94 to 96.
			divider.layout(0, (int) (h - density), w, h);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Sizes are read straight from the specs and passed on as EXACTLY to the menu and divider.
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		float density = getResources().getDisplayMetrics().scaledDensity;
		if (menu != null) {
			menu.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
		// Divider thickness is (int)density, so a scaledDensity below 1 gives a height of 0.
		divider.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((int) (1.0f * density), MeasureSpec.EXACTLY));
	}
}
