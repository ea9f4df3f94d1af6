/*
 * Eases the image's translation toward targetX and targetY, which fixBounds sets before it posts
 * this runnable. Each run refreshes the cached scale and translation from the matrix, then either
 * applies the last few pixels and stops, or takes one step and reposts itself after 25 ms.
 */
package com.beltevia.mlwg3.photo;

import android.graphics.Matrix;

final class PanAnimationRunnable implements Runnable {
  final ZoomableImageView view;
  PanAnimationRunnable(ZoomableImageView view){
    this.view = view;
  }
  @Override
  public final void run() {
    
    // Within 5 px on both axes, the whole remaining distance is applied at once and animating is
    // cleared.
    if(Math.abs(view.targetX - view.translateX) < 5 && Math.abs(view.targetY - view.translateY) < 5){
      view.animating = false;
      view.handler.removeCallbacks(view.panRunnable);
      float[] matrixValues = new float[9];
      view.imageMatrix.getValues(matrixValues);
      view.scale = matrixValues[Matrix.MSCALE_X];
      view.translateX = matrixValues[Matrix.MTRANS_X];
      view.translateY = matrixValues[Matrix.MTRANS_Y];
      
      float x = view.targetX - view.translateX;
      float y = view.targetY - view.translateY;
      view.imageMatrix.postTranslate(x, y);      
    }else{
      view.animating = true;
      float[] matrixValues = new float[9];
      view.imageMatrix.getValues(matrixValues);
      view.scale = matrixValues[Matrix.MSCALE_X];
      view.translateX = matrixValues[Matrix.MTRANS_X];
      view.translateY = matrixValues[Matrix.MTRANS_Y];
      
      // Each step covers 30% of the remaining gap: from 100 px away the image moves 30, then 21,
      // then about 15.
      float x = (view.targetX - view.translateX) * (float) 0.3;
      float y = (view.targetY - view.translateY) * (float) 0.3;
      view.imageMatrix.postTranslate(x, y);
      view.handler.postDelayed(this, 25);
    }
    view.invalidate();
  }
}
