/*
 * Finishes the show slide started by MusicListView.showList by clearing the animation and
 * committing the list's final box.
 */
package com.beltevia.mlwg3.music;

import android.view.animation.Animation;

import com.beltevia.mlwg3.view.TranslateAnim;

final class ShowAnimationListener implements Animation.AnimationListener {
	final MusicListView listView;

	ShowAnimationListener(MusicListView listView) {
		this.listView = listView;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		listView.listView.clearAnimation();

		TranslateAnim anim = (TranslateAnim) animation;
		// The fields are read as left, top, right, bottom, so showList's values give 0, 0, width,
		// height.
		listView.listView.layout(anim.fromX, anim.toX, anim.fromY, anim.toY);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
