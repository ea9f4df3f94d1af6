package com.beltevia.mlwg3.photo;

import android.view.View;

/**
 * A click calls toggleSelectAll on the owning CameraRollAlbumFragment.
 */
final class CameraRollEditClickListener implements View.OnClickListener {
  final CameraRollAlbumFragment fragment;

  CameraRollEditClickListener(CameraRollAlbumFragment f) {
    fragment = f;
  }

  @Override
  public final void onClick(View v) {
    CameraRollAlbumFragment.toggleSelectAll(fragment);
  }
}
