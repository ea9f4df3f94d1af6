package com.beltevia.mlwg3.photo;

import android.view.MotionEvent;

/**
 * Receives touch and swipe events from a ZoomableImageView.
 */
public interface PhotoTouchListener {
  void onTouchUp(MotionEvent event);
  void onTouchDown(MotionEvent event);

  /**
   * Swipes are reported only once the image edge has been pulled in more than 40 dp.
   */
  void onSwipeLeft();
  void onSwipeRight();
}
