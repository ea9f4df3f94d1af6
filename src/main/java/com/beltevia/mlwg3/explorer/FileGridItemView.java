/*
 * Grid cell for one file: inflates the cell layout, lays a FileMenu in grid mode over it, and
 * draws thin borders along the bottom and right edges. Clicks on the action area and the check
 * mark go to GridItemClickListener and GridItemSelectListener, while menu actions go to
 * GridItemCallback. While the menu is open, the cell stops intercepting touches so they reach the
 * menu.
 */
package com.beltevia.mlwg3.explorer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.beltevia.mlwg3.R;

public class FileGridItemView extends MenuListItemView {

	private View bottomBorder;
	private View rightBorder;
	
	public FileGridItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FileGridItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FileGridItemView(Context context) {
		super(context);
	}
	
	/**
	 * Children are added as content, menu, then the two borders, so the borders draw on top of
	 * both the content and the menu.
	 */
	@Override
	protected final void init() {
		super.init();
		// Inflated with no parent; the view is attached below through addView.
		content = LayoutInflater.from(getContext()).inflate(R.layout.cell_grid_file, null);
		menu = new FileMenu(getContext());
		menu.gridMode = true;
		menu.setActionListener(new GridItemCallback(this));
		background = content.findViewById(R.id.cell_iv_action);
		background.setOnClickListener(new GridItemClickListener(this));
		content.findViewById(R.id.cell_iv_check).setOnClickListener(new GridItemSelectListener(this));
		bottomBorder = new View(getContext());
		bottomBorder.setBackgroundResource(R.color.border);
		rightBorder = new View(getContext());
		rightBorder.setBackgroundResource(R.color.border);
		addView(content);
		addView(menu);
		addView(bottomBorder);
		addView(rightBorder);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event){
		if (menu.isOpened()){
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed again only when the bounds change or needsLayout is set, so a
		// relayout with the same size leaves them where they are.
		if (changed || needsLayout) {
			super.onLayout(changed, l, t, r, b);
			int w = r - l;
			int h = b - t;
			if (menu != null) {
				// The menu covers the whole cell, in local coordinates starting at 0,0.
				menu.layout(0, 0, w, h);
			}
			float density = getResources().getDisplayMetrics().scaledDensity;
			// The bottom border starts at (int)(h - density). For example, density 2.625 and h = 120 give
			// 117, a 3 px strip.
			bottomBorder.layout(0, (int) (h - density), w, h);// bottom edge
			// Here density is truncated first. With density 2.625 the strip starts at w - 2.
			rightBorder.layout(w - (int) density, 0, w, h);// right edge
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Sizes are read straight from the specs and passed on as EXACTLY, so the menu and borders
		// take whatever size the parent offers.
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		float density = getResources().getDisplayMetrics().scaledDensity;
		if (menu != null) {
			menu.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
		// Border thickness is (int)density. For example, density 2.625 gives 2 px.
		bottomBorder.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((int) (1.0f * density), MeasureSpec.EXACTLY));// bottom edge
		rightBorder.measure(MeasureSpec.makeMeasureSpec((int) (1.0f * density), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));// right edge
	}
}
