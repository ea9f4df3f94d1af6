package com.beltevia.mlwg3.photo;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.video.media.MediaLibrary;
import com.beltevia.video.media.MediaListener;
import com.beltevia.mlwg3.view.RotatingImageView;

import java.io.File;

/**
 * Fragment showing one photo in a ZoomableImageView. It forwards the view's touch and swipe events
 * to its parent fragment, the PhotoFragment whose pager holds it.
 */
public class PhotoView extends Fragment implements MediaListener, PhotoTouchListener {
  public Uri uri;
  public boolean remote = false;
  public int position = -1;
  /**
   * Set when a PhotoBitmapLoadTask is started, so loadImage never starts a second one while it is
   * true.
   */
  boolean loading = false;
  /**
   * Reset on every resume. onMediaCached reloads only while this is false.
   */
  boolean loaded = false;
  int pageIndex = 0;
  
  RotatingImageView loadingView;
  ZoomableImageView imageView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.view_image, null);

    loadingView = (RotatingImageView) view.findViewById(R.id.pl_loading);
    loadingView.hideWhenStopped = true;
    imageView = (ZoomableImageView) view.findViewById(R.id.image_view);
    imageView.setListener(this);
    imageView.setTag(uri);
    
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (imageView != null) {
      // setImage(null) only clears hasImage and returns. It does nothing at all once the view has
      // no parent.
      imageView.setImage(null);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    
    // Paired with addListener in onResume, so media notifications arrive only while the fragment
    // is resumed.
    MediaLibrary.getInstance().removeListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Cleared so that onMediaCached can retry if the load below cannot start yet.
    loaded = false;
    loadImage();
    
    MediaLibrary.getInstance().addListener(this);
  }

  @Override
  public final void onRefresh() {}

  static void hideLoading(PhotoView view) {
    view.loading = false;
    view.loadingView.stopSpin();
  }

  static void markLoaded(PhotoView view) {
    view.loaded = true;
  }

  /**
   * Starts a background task that loads the bitmap, unless one is already running.
   * A local image is only loaded once its cache file exists.
   */
  private void loadImage() {
    if (!loading) {
      loadingView.startSpin();
      if (remote) {
        loading = true;
        // Before Honeycomb there is no executeOnExecutor, so plain execute() is used.
        if (FileUtils.hasHoneycomb()) {
          new PhotoBitmapLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
          new PhotoBitmapLoadTask(this).execute();
        }
      } else {
        BackupSettings settings = BackupSettings.getInstance();
        // A local image waits until its cache file exists. onMediaCached calls loadImage again
        // when the same uri is reported.
        String cachePath = BackupSettings.getCachePath(uri);

        if (new File(cachePath).exists()) {
          loading = true;
          if (FileUtils.hasHoneycomb()) {
            new PhotoBitmapLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
          } else {
            new PhotoBitmapLoadTask(this).execute();
          }
        }
      }
    }
  }

  @Override
  public final void onMediaCached(Uri path) {
    if (!remote) {
      // Only a local image that is not yet loaded reacts. The scheme is compared first, then the
      // full uri string.
      if (TextUtils.equals(path.getScheme(), uri.getScheme()) && !loaded) {
        if (TextUtils.equals(path.toString(), uri.toString())) {
          loadImage();
        }
      }
    }
  }

  @Override
  public final void onTouchUp(MotionEvent event) {
    try {
      // Any failure is printed and the event is dropped.
      Fragment fragment = getParentFragment();
      if (fragment instanceof PhotoTouchListener) {
        ((PhotoTouchListener) fragment).onTouchUp(event);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void onTouchDown(MotionEvent event) {
    try {
      Fragment fragment = getParentFragment();
      if (fragment instanceof PhotoTouchListener) {
        ((PhotoTouchListener) fragment).onTouchDown(event);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void onSwipeLeft() {
    try {
      Fragment fragment = getParentFragment();
      if (fragment instanceof PhotoTouchListener) {
        ((PhotoTouchListener) fragment).onSwipeLeft();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void onSwipeRight() {
    try {
      Fragment fragment = getParentFragment();
      if (fragment instanceof PhotoTouchListener) {
        ((PhotoTouchListener) fragment).onSwipeRight();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
