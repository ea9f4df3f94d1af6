/*
 * Ends the hide slide started by MusicListView.hideList. It commits the list's final box, then
 * hides both the list and its container.
 */
package com.beltevia.mlwg3.music;

import android.view.View;
import android.view.animation.Animation;

import com.beltevia.mlwg3.view.TranslateAnim;

final class HideAnimationListener implements Animation.AnimationListener {
	final MusicListView listView;

	HideAnimationListener(MusicListView listView) {
		this.listView = listView;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		listView.listView.clearAnimation();

		TranslateAnim anim = (TranslateAnim) animation;
		// layout takes left, top, right, bottom, which hideList stores as fromX, toX, fromY, toY;
		// this puts the list just off the left edge.
		listView.listView.layout(anim.fromX, anim.toX, anim.fromY, anim.toY);

		listView.listView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
