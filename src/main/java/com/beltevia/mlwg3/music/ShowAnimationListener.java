package com.beltevia.mlwg3.music;

import android.view.animation.Animation;

import com.beltevia.mlwg3.view.TranslateAnim;

final class ShowAnimationListener implements Animation.AnimationListener {
	final MusicListView listView;

	ShowAnimationListener(MusicListView listView) {
		this.listView = listView;
	}

	@Override
	public final void onAnimationEnd(Animation paramAnimation) {
		listView.listView.clearAnimation();

		TranslateAnim anim = (TranslateAnim) paramAnimation;
		// The animation only moves pixels. Laying the list out at the end box, for example
		// 0..width, makes its real position match.
		listView.listView.layout(anim.fromX, anim.toX, anim.fromY, anim.toY);
	}

	@Override
	public final void onAnimationRepeat(Animation paramAnimation) {
	}

	@Override
	public final void onAnimationStart(Animation paramAnimation) {
	}
}
