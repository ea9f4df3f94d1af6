package com.beltevia.mlwg3.photo;

import android.view.View;

/**
 * A click calls copySelected on the owning CameraRollAlbumFragment.
 */
final class CameraRollDeleteClickListener implements View.OnClickListener {
  final CameraRollAlbumFragment fragment;
  CameraRollDeleteClickListener(CameraRollAlbumFragment f){
    fragment = f;
  }
  @Override
  public final void onClick(View v) {
    CameraRollAlbumFragment.copySelected(fragment);
  }
}
