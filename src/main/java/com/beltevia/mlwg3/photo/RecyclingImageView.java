package com.beltevia.mlwg3.photo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.beltevia.mlwg3.files.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ImageView that tells its RecyclingBitmapDrawables whether they are displayed, and loads
 * queued images in a background task.
 */
public class RecyclingImageView extends ImageView {
  /**
   * Queued thumbnail requests. Additions are synchronized on this list itself.
   */
  List<ThumbnailRequest> pendingRequests = new ArrayList<ThumbnailRequest>();
  /**
   * Only one ThumbnailLoadTask is started while this stays true.
   */
  boolean loadScheduled;

  public RecyclingImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public RecyclingImageView(Context context) {super(context);}

  /**
   * @param drawable Drawable that may be a RecyclingBitmapDrawable
   * @param inUse Whether bitmap is being used by an ImageView
   */
  private static void setDrawableDisplayed(Drawable drawable, boolean inUse) {
    // Recurses into LayerDrawable layers so wrapped RecyclingBitmapDrawables are flagged too.
    // Other drawables are ignored.
    if (drawable instanceof RecyclingBitmapDrawable) {
      ((RecyclingBitmapDrawable) drawable).setInUse(inUse);
    } else if (drawable instanceof LayerDrawable) {
      LayerDrawable layerDrawable = (LayerDrawable) drawable;
      int layerCount = layerDrawable.getNumberOfLayers();
      for (int i = 0; i < layerCount; ++i) {
        setDrawableDisplayed(layerDrawable.getDrawable(i), inUse);
      }
    }
  }
  
  public final void loadResource(int resId, ScaleType scaleType) {
    synchronized (pendingRequests) {
      ThumbnailRequest request = new ThumbnailRequest(this);
      // A null path marks a resource request. loadPath uses thumbnailId -1 instead.
      request.path = null;
      request.thumbnailId = resId;
      request.scaleType = scaleType;
      pendingRequests.add(request);
    }
    if (!loadScheduled) {
      loadScheduled = true;
      if (FileUtils.hasHoneycomb()) {
        new ThumbnailLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } else {
        new ThumbnailLoadTask(this).execute();
      }
    }
  }

  public final void loadPath(String path, ScaleType scaleType) {
    synchronized (pendingRequests) {
      ThumbnailRequest request = new ThumbnailRequest(this);
      request.path = path;
      request.thumbnailId = -1;
      request.scaleType = scaleType;
      pendingRequests.add(request);
    }
    if (!loadScheduled) {
      loadScheduled = true;
      if (FileUtils.hasHoneycomb()) {
        new ThumbnailLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } else {
        new ThumbnailLoadTask(this).execute();
      }
    }
  }

  static void clearPending(RecyclingImageView view) {
    view.loadScheduled = false;
  }

  @Override
  protected void onDetachedFromWindow() {
    // This has been detached from Window, so clear the drawable
    setImageDrawable(null);

    super.onDetachedFromWindow();
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    // Keep hold of previous Drawable
    final Drawable previousDrawable = getDrawable();

    // Call super to set new Drawable
    super.setImageDrawable(drawable);

    // Notify new Drawable that it is being displayed
    setDrawableDisplayed(drawable, true);
    // Notify old Drawable so it is no longer being displayed
    setDrawableDisplayed(previousDrawable, false);
  }
}
