/*
 * Handles what the view's GestureDetector recognizes: a double tap starts an animated zoom, and a
 * long horizontal fling is reported to the view's listener as a swipe. It reads and writes the
 * view's shared zoom fields directly and starts the zoom through the view's handler.
 */
package com.beltevia.mlwg3.photo;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
  final ZoomableImageView view;
  ZoomGestureListener(ZoomableImageView view){
    this.view = view;
  }
  @Override
  public final boolean onDoubleTap(MotionEvent e) {
    if (!view.animating) {
      view.zoomStep = 1;
      view.animating = true;
      view.zoomCenterX = e.getX();
      view.zoomCenterY = e.getY();

      // A double tap toggles the zoom: unless the scale is already within 0.1 of maxScale it zooms
      // to maxScale, otherwise back to minScale.
      if (Math.abs((view.scale - view.maxScale)) > 0.1) {
        view.targetScale = view.maxScale;
      } else {
        view.targetScale = view.minScale;
      }
      view.zoomRatio = view.targetScale / view.scale;
      // Removing before posting leaves only one pending zoom run.
      view.handler.removeCallbacks(view.zoomRunnable);
      view.handler.post(view.zoomRunnable);
    }

    return true;
  }

  @Override
  public final boolean onDown(MotionEvent e) {
    return false;
  }

  @Override
  public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    float distanceX = ((e2.getX() - e1.getX()) / view.density);
    if (Math.abs(distanceX) > 40) {
      if (view.bitmap != null) {
        float[] matrixValues = new float[9];
        view.imageMatrix.getValues(matrixValues);
        float densityWidth = view.getWidth() / view.density;
        float densityBitmapWidth = (view.bitmap.getWidth() * matrixValues[Matrix.MSCALE_X]) / view.density;
        float densityTranslateX = matrixValues[Matrix.MTRANS_X] / view.density;
        float horizontalGap = densityWidth - densityBitmapWidth;

        // Distances are in dp. The drag before the fling has already moved the matrix, so a left
        // swipe fires only when that drag pulled the image's right edge more than 40 dp inside the
        // view, and a right swipe only when the left edge is more than 40 dp in.
        if (distanceX < 0 && (horizontalGap - densityTranslateX) > 40) {
          if (view.listener != null) {
            view.listener.onSwipeLeft();
          }
        }

        if (distanceX > 0 && densityTranslateX > 40) {
          if (view.listener != null) {
            view.listener.onSwipeRight();
          }
        }
      } else {
        if (distanceX < 0) {
          if (view.listener != null) {
            view.listener.onSwipeLeft();
          }
        } else {
          if (view.listener != null) {
            view.listener.onSwipeRight();
          }
        }
      }
    }
    return super.onFling(e1, e2, velocityX, velocityY);
  }
  
}
