package com.beltevia.mlwg3.photo;

import android.view.View;

/**
 * A click calls goBack on the owning CameraRollAlbumFragment.
 */
final class CameraRollRefreshClickListener implements View.OnClickListener {
  final CameraRollAlbumFragment fragment;

  CameraRollRefreshClickListener(CameraRollAlbumFragment f) {
    fragment = f;
  }

  @Override
  public final void onClick(View v) {
    fragment.goBack();
  }
}
