/*
 * Draws one bitmap through imageMatrix and lets the user drag it with one finger, pinch-zoom it
 * with two, and double-tap to zoom. setImage and onSizeChanged fit the whole bitmap into the view,
 * and that fit sets minScale. Touches edit the matrix live, and on release fixBounds posts a
 * PanAnimationRunnable that pulls the image back in bounds or to the center. The two runnables and
 * ZoomGestureListener read and write this view's package-private fields, and while animating is
 * true, touches do not move the matrix.
 */
package com.beltevia.mlwg3.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * An image that can be pinch-zoomed and panned.
 */
public class ZoomableImageView extends View {
  private int viewWidth;
  private int viewHeight;
  public boolean hasImage;
  float density;
  Bitmap bitmap = null;
  Paint paint;
  Matrix imageMatrix = new Matrix();
  /**
   * Snapshot of imageMatrix taken when a drag or pinch starts. Each move rebuilds the matrix from
   * it, so offsets are measured from the gesture's start instead of being added up per event.
   */
  Matrix savedMatrix = new Matrix();
  PhotoTouchListener listener;
  PointF lastTouch = new PointF();
  /**
   * 0 means idle, 1 a one-finger drag, 2 a pinch.
   */
  int touchMode = 0;
  private int fitMode;
  float maxScale = 8.0f;
  /**
   * Scale at which the whole bitmap fits the view; pinch clamping and fixBounds keep the scale at
   * or above it.
   */
  float minScale;
  float zoomFactor = (float) 0.2;
  /**
   * True while a pan or zoom runnable is in progress; onTouchEvent then consumes events without
   * moving the matrix, and double taps are ignored.
   */
  boolean animating = false;
  /**
   * scale, translateX and translateY cache the matrix's values and are read back from it after
   * each change.
   */
  float scale;
  float targetScale;
  float zoomRatio;
  float dampingRatio = (float) (0.5);
  float zoomLimit = (float) 25.0;
  float flingLimit = (float) 20.0;
  float zoomStep;
  float translateX;
  float translateY;
  float pinchStartDistance = 1;
  float zoomCenterX;
  float zoomCenterY;
  float targetX;
  float targetY;
  PointF pinchCenter = new PointF();
  private GestureDetector gestureDetector;

  Handler handler = new Handler();
  Runnable panRunnable = new PanAnimationRunnable(this);
  Runnable zoomRunnable = new ZoomAnimationRunnable(this);

  public ZoomableImageView(Context context) {
    super(context);
    setFocusable(true);
    setFocusableInTouchMode(true);
    density = context.getResources().getDisplayMetrics().density;
    initPaint();
    gestureDetector = new GestureDetector(new ZoomGestureListener(this));
    fitMode = 0;
  }

  public ZoomableImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    density = context.getResources().getDisplayMetrics().density;
    initPaint();
    gestureDetector = new GestureDetector(new ZoomGestureListener(this));
    fitMode = 0;
  }

  private void initPaint() {
    paint = new Paint();
  }

  /**
   * Restores the scale to minScale around the view's center if it fell below, then chooses a
   * target per axis and posts the pan animation after 100 ms, dropping any pending one.
   */
  void fixBounds() {
    if (bitmap == null) return;

    float[] matrixValues = new float[9];

    imageMatrix.getValues(matrixValues);
    scale = matrixValues[Matrix.MSCALE_X];

    if (scale < minScale) {
      // Calculate the scaling needed to return image to its minimum size
      float scaleX = minScale / scale;

      // We want to scale relative to the center of the image, so
      // we need the dimensions to calculate the center.
      float focusX = viewWidth / 2;
      float focusY = viewHeight / 2;

      // Scale imageMatrix using post method to have the scaling affected
      // by current transformations in imageMatrix.
      imageMatrix.postScale(scaleX, scaleX, focusX, focusY);
      invalidate();
    }

    imageMatrix.getValues(matrixValues);
    scale = matrixValues[Matrix.MSCALE_X];
    translateX = matrixValues[Matrix.MTRANS_X];
    translateY = matrixValues[Matrix.MTRANS_Y];

    // Calculate the print size (change) from the bitmap instead of
    // the drawable. Scale gives us the scale difference from bitmap
    // to the new print size.
    int changeX = viewWidth - (int) (bitmap.getWidth() * scale);
    int changeY = viewHeight - (int) (bitmap.getHeight() * scale);

    boolean translatedX = false;
    boolean translatedY = false;

    // If the image is wider than the view, translateX must stay between changeX and 0. With a 1080
    // px view and a 1620 px image, changeX is -540: translateX 100 targets 0, -700 targets -540,
    // and -300 leaves X alone.
    if (changeX < 0) {
      if (translateX > 0) {
        targetX = 0;
        translatedX = true;
      } else if (translateX < changeX) {
        targetX = changeX;
        translatedX = true;
      }
    } else {
      // If the image is no wider than the view, it is centered: 1080 - 800 gives a target of 140.
      // This case always counts as a move, so the pan runs even when the image is already
      // centered.
      targetX = changeX / 2;
      translatedX = true;
    }

    if (changeY < 0) {
      if (translateY > 0) {
        targetY = 0;
        translatedY = true;
      } else if (translateY < changeY) {
        targetY = changeY;
        translatedY = true;
      }
    } else {
      targetY = changeY / 2;
      translatedY = true;
    }

    if (translatedX || translatedY) {
      // An axis that needs no move keeps its current value as target, so the runnable leaves it
      // still.
      if (!translatedY) targetY = translateY;
      if (!translatedX) targetX = translateX;
      animating = true;
      handler.removeCallbacks(panRunnable);
      handler.postDelayed(panRunnable, 100);
    }
  }

  /**
   * Distance in pixels between pointers 0 and 1; it is called only while a second pointer is down.
   */
  private static float spacing(MotionEvent event) {

    float x = event.getX(0) - event.getX(1);
    float y = event.getY(0) - event.getY(1);
    return (float) Math.sqrt(x * x + y * y);
  }

  public final void setImage(Bitmap bitmap) {
    // Does nothing without a parent. Null only clears hasImage and keeps the old bitmap field,
    // which onDetachedFromWindow then recycles.
    if (getParent() == null) return;
    if (bitmap != null) {
      hasImage = true;
    } else {
      hasImage = false;
      return;
    }
    this.bitmap = bitmap;

    // If layout has not run yet, these are 0; onSizeChanged redoes the fit once the size is known.
    viewWidth = getWidth();
    viewHeight = getHeight();

    int imgHeight = this.bitmap.getHeight();
    int imgWidth = this.bitmap.getWidth();

    int startY;
    int startX;
    imageMatrix.reset();
    if (imgWidth == 0) { return; }
    float scale;
    if (fitMode == 0) {
      // A relatively taller image fits the height and is centered horizontally; otherwise it fits
      // the width and is centered vertically. A 4000x3000 bitmap in a 1080x1920 view gets scale
      // 0.27 and startY 555.
      if ((float) imgHeight / (float) imgWidth > (float) viewHeight / (float) viewWidth) {
        scale = (float) viewHeight / (float) imgHeight;
        startX = (int) (((float) viewWidth - ((float) imgWidth * scale)) / 2f);
        startY = 0;

        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(startX, 0f);
      } else {
        scale = (float) viewWidth / (float) imgWidth;
        startY = (int) (((float) viewHeight - ((float) imgHeight * scale)) / 2f);
        startX = 0;
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(0f, startY);
      }

      translateX = startX;
      translateY = startY;

      this.scale = scale;
      minScale = scale;
      maxScale = this.minScale * 4;
    } else {

      if (imgWidth > viewWidth) {
        startX = 0;
        if (imgHeight > viewHeight) {
          startY = 0;
        } else {
          startY = (viewHeight - imgHeight) / 2;
        }
        imageMatrix.postTranslate(0f, startY);
      } else {
        startX = (viewWidth - imgWidth) / 2;
        if (imgHeight > viewHeight) {
          startY = 0;
        } else {
          startY = (viewHeight - imgHeight) / 2;
        }
        imageMatrix.postTranslate(startX, 0f);
      }

      translateX = startX;
      translateY = startY;

      this.scale = 1.f;
      this.minScale = 1.0f;
    }
    invalidate();
  }

  public final void setListener(PhotoTouchListener listener) {
    this.listener = listener;

  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    this.viewWidth = w;
    this.viewHeight = h;

    if (bitmap == null) return;

    int imgHeight = bitmap.getHeight();
    int imgWidth = bitmap.getWidth();

    int startY;
    int startX;
    if (fitMode == 0) {
      if ((float) imgHeight / (float) imgWidth > (float) viewHeight / (float) viewWidth) {
        float scale = (float) viewHeight / (float) imgHeight;
        startX = (int) (((float) viewWidth - ((float) imgWidth * scale)) / 2f);
        startY = 0;

        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(startX, 0f);

        translateX = startX;
        translateY = startY;

        this.scale = scale;
        minScale = scale;
      } else {
        float scale = (float) viewWidth / (float) imgWidth;
        startX = 0;
        startY = (int) (((float) viewHeight - ((float) imgHeight * scale)) / 2f);
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(0f, startY);
        translateX = startX;
        translateY = startY;

        this.scale = scale;
        minScale = scale;
      }
    } else {
      if (imgWidth > viewWidth) {
        startX = 0;
        startY = (viewHeight - imgHeight) / 2;
        imageMatrix.postTranslate(0f, startY);
      } else {
        startX = (viewWidth - imgWidth) / 2;
        startY = 0;
        imageMatrix.postTranslate(startX, 0f);
      }

      translateX = startX;
      translateY = startY;

      scale = 1.f;
      minScale = 1.0f;
    }
    invalidate();
  }

  /**
   * If the current view is at the left or right edge, then return false to allow frame to do its stuff. Otherwise return true to gobble the motion event.
   */
  public final boolean canScroll(int direction) {
    boolean result = false;
    if (bitmap != null) {
      float[] matrixValues = new float[9];
      imageMatrix.getValues(matrixValues);

      float translateX = matrixValues[Matrix.MTRANS_X];
      float width = bitmap.getWidth() * matrixValues[Matrix.MSCALE_X];
      float currentWidth = getWidth();

      // Scrolling needs an image wider than the view. A direction below 0 needs more than 1 px
      // hidden on the left, above 0 needs more than 1 px hidden on the right, and 0 needs only the
      // width test. With a 1080 px view, a 2000 px image and translateX -500, both directions give
      // true.
      if (width <= currentWidth) result = false;
      else if ((translateX < -1.0f || direction >= 0)
          && (Math.abs(translateX) + currentWidth + 1.0f < width || direction <= 0)) result = true;
    }
    return result;
  }

  @Override
  protected void onDetachedFromWindow() {
    // Clears hasImage but leaves the bitmap field set, so the recycle below still reaches it.
    setImage(null);

    super.onDetachedFromWindow();

    if (bitmap != null && !bitmap.isRecycled()) {
      bitmap.recycle();
      bitmap = null;
      System.gc();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (bitmap != null && canvas != null) {
      canvas.drawBitmap(bitmap, imageMatrix, paint);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int action = event.getAction();
    // Plain ACTION_DOWN and ACTION_UP, compared without the mask, go to the listener before
    // anything else, even while animating or when the detector consumes the event.
    if (action == MotionEvent.ACTION_UP && listener != null) {
      listener.onTouchUp(event);
    }

    if (action == MotionEvent.ACTION_DOWN && listener != null) {
      listener.onTouchDown(event);
    }

    // The detector sees every event first. A handled double tap, or any running animation, ends
    // handling here. A fling returns false, so its release still reaches fixBounds below.
    if (gestureDetector.onTouchEvent(event) || animating) { return true; }

    float[] matrixValues = new float[9];

    switch (event.getAction() & MotionEvent.ACTION_MASK) {
    case MotionEvent.ACTION_POINTER_UP:
    case MotionEvent.ACTION_UP:
      // Lifting any finger ends the drag or pinch; a remaining finger does nothing until a new
      // down.
      touchMode = 0;
      imageMatrix.getValues(matrixValues);
      translateX = matrixValues[Matrix.MTRANS_X];
      translateY = matrixValues[Matrix.MTRANS_Y];
      scale = matrixValues[Matrix.MSCALE_X];
      if (!animating) fixBounds();
      break;

    case MotionEvent.ACTION_DOWN:

      if (!animating) {
        savedMatrix.set(imageMatrix);
        lastTouch.set(event.getX(), event.getY());
        touchMode = 1;
      }
      break;

    case MotionEvent.ACTION_POINTER_DOWN:

      pinchStartDistance = spacing(event);
      // Fingers 10 px apart or closer do not start a pinch. The pinch center stays at the fingers'
      // midpoint at this moment.
      if (pinchStartDistance > 10f) {
        savedMatrix.set(imageMatrix);
        pinchCenter.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
        touchMode = 2;
      }
      break;

    case MotionEvent.ACTION_MOVE:

      if (touchMode == 1 && !animating) {
        // One finger drag
        imageMatrix.set(savedMatrix);
        // The offset is measured from the down point and applied to the snapshot, with no bounds;
        // fixBounds corrects the position on release.
        float dx = event.getX() - lastTouch.x;
        float dy = event.getY() - lastTouch.y;
        imageMatrix.postTranslate(dx, dy);
      } else if (touchMode == 2 && !animating) {
        // Pinch Zoom
        float pinchDistance = spacing(event);
        if (pinchDistance > 10f) {
          imageMatrix.set(savedMatrix);
          // The factor is relative to the pinch start, and this.scale is the snapshot's scale, so
          // the clamps set the absolute result. With snapshot 0.5, max 2, and fingers going from
          // 100 to 500 px apart, 2.5 exceeds 2, so it scales by 4 to exactly 2.
          float scale = (pinchDistance / pinchStartDistance);
          imageMatrix.getValues(matrixValues);
          this.scale = matrixValues[Matrix.MSCALE_X];

          if (this.scale * scale <= minScale) {
            // If the requested scale is less than the min scale, clamp.
            imageMatrix.postScale(minScale / this.scale, minScale / this.scale, pinchCenter.x, pinchCenter.y);
          } else if (this.scale * scale >= maxScale) {
            // If the requested scale is greater than the max, clamp.
            imageMatrix.postScale(maxScale / this.scale, maxScale / this.scale, pinchCenter.x, pinchCenter.y);
          } else {
            imageMatrix.postScale(scale, scale, pinchCenter.x, pinchCenter.y);
          }

        } else {
          break;
        }
      } else {
        break;
      }
      imageMatrix.getValues(matrixValues);
      translateX = matrixValues[Matrix.MTRANS_X];
      translateY = matrixValues[Matrix.MTRANS_Y];
      scale = matrixValues[Matrix.MSCALE_X];

      break;
    }

    invalidate();
    return true;
  }
}
