/*
 * A TranslateAnimation subclass. Its float constructor moves from 0 to targetWidth horizontally
 * with no vertical movement. The public coordinate and targetView fields are not set by either
 * constructor.
 */
package com.beltevia.mlwg3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;

public class TranslateAnim extends TranslateAnimation {
	public int fromX;
	public int fromY;
	public int toX;
	public int toY;
	public View targetView;

    public TranslateAnim(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }
	
	public TranslateAnim(float targetWidth) {
		super(0, targetWidth, 0, 0);
	}
}
