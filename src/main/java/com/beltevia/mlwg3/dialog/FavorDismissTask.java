/*
 * Runnable that shrinks the favor dialog's icon away and hands the dialog to
 * DismissAnimationListener, which dismisses it once the animation ends.
 */
package com.beltevia.mlwg3.dialog;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

final class FavorDismissTask implements Runnable {

	final FavorDialog favorDialog;
	
	FavorDismissTask(FavorDialog favorDialog){
		this.favorDialog = favorDialog;
	}
	
	@Override
	public final void run() {
		// Both axes scale from full size to zero around the point 60% across and 60% down the
		// icon, over 300 ms.
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.6f, Animation.RELATIVE_TO_SELF, 0.6f);
		scaleAnim.setDuration(300);
		scaleAnim.setAnimationListener(new DismissAnimationListener(this));
		favorDialog.iconView.clearAnimation();
		favorDialog.iconView.startAnimation(scaleAnim);
	}
}
