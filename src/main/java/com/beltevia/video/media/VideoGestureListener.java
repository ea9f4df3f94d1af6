/*
 * Reacts to a single tap on a VideoView by calling toggleControls. Down, fling and scroll are
 * reported as handled without acting, and long and show presses are ignored.
 */
package com.beltevia.video.media;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class VideoGestureListener implements GestureDetector.OnGestureListener {
	final VideoView videoView;

	VideoGestureListener(VideoView videoView) {
		this.videoView = videoView;
	}

	/**
	 * GestureDetector goes on to report single taps only when onDown returns true.
	 */
	public final boolean onDown(MotionEvent arg0) {
		return true;
	}

	public final boolean onFling(MotionEvent arg0, MotionEvent arg1,
			float arg2, float arg3) {
		return true;
	}

	public final void onLongPress(MotionEvent arg0) {
	}

	public final boolean onScroll(MotionEvent arg0, MotionEvent arg1,
			float arg2, float arg3) {
		return true;
	}

	public final void onShowPress(MotionEvent arg0) {
	}

	public final boolean onSingleTapUp(MotionEvent arg0) {
		videoView.toggleControls();
		return true;
	}
}
