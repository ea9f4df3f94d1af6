/*
 * Animates the matrix scale toward targetScale around zoomCenterX and zoomCenterY, as started by a
 * double tap. Each run scales by one step and reposts itself every 15 ms. Once the current scale
 * is within 5% of the target, it snaps to the target exactly, clears animating and calls fixBounds
 * to pull the image back into place.
 */
package com.beltevia.mlwg3.photo;

final class ZoomAnimationRunnable implements Runnable {
  final ZoomableImageView view;
  ZoomAnimationRunnable(ZoomableImageView view){
    this.view = view;
  }
  @Override
  public final void run() {
    float ratio = view.targetScale/view.scale;

    if(Math.abs(ratio - 1) > 0.05){
      view.animating = true;

      if(view.targetScale > view.scale){
        // Zooming in covers 20% of the remaining gap per step: scale 1 toward 4 goes to 1.6, then
        // 2.08.
        view.zoomStep = 1 + (ratio - 1) * 0.2f;
        view.scale *= view.zoomStep;
        if(view.scale > view.targetScale){
          view.scale /= view.zoomStep;
          view.zoomStep = 1;
        }
      }else{
        // Zooming out covers half the remaining gap per step: scale 4 toward 1 goes to 2.5, then
        // 1.75.
        view.zoomStep = 1 - (1 - ratio) * 0.5f;
        view.scale *= view.zoomStep;
        if(view.scale < view.targetScale){
          view.scale /= view.zoomStep;
          view.zoomStep = 1;
        }
      }

      if(view.zoomStep != 1){
        view.imageMatrix.postScale(view.zoomStep, view.zoomStep, view.zoomCenterX, view.zoomCenterY);
        view.handler.postDelayed(view.zoomRunnable, 15);
        view.invalidate();
      }else{
        view.animating = false;
        view.zoomStep = 1;
        view.imageMatrix.postScale(view.targetScale /  view.scale, view.targetScale /  view.scale, view.zoomCenterX, view.zoomCenterY);
        view.scale = view.targetScale;
        view.handler.removeCallbacks(view.zoomRunnable);
        view.invalidate();
        view.fixBounds();
        
      }
    }else{
      view.animating = false;
      
      view.zoomStep = 1;
      
      view.imageMatrix.postScale(view.targetScale /  view.scale, view.targetScale /  view.scale, view.zoomCenterX, view.zoomCenterY);
      view.scale = view.targetScale;
      view.handler.removeCallbacks(view.zoomRunnable);
      view.invalidate();
      view.fixBounds();
    }
  }
}
