/*
 * Ends the favor dialog's closing effect: when the icon's scale-down animation finishes, it
 * dismisses the dialog held by the task that started it, and ignores repeat and start.
 */
package com.beltevia.mlwg3.dialog;

import android.view.animation.Animation;

final class DismissAnimationListener implements Animation.AnimationListener {
	
	final FavorDismissTask task;
	DismissAnimationListener(FavorDismissTask task){
		this.task = task;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		task.favorDialog.dismiss();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationStart(Animation animation) {}

}
