package com.beltevia.mlwg3.photo;

import android.view.View;

/**
 * A click turns select mode off on the owning CameraRollAlbumFragment.
 */
final class CameraRollPreviousClickListener implements View.OnClickListener {
  final CameraRollAlbumFragment fragment;
  CameraRollPreviousClickListener(CameraRollAlbumFragment f){
    fragment = f;
  }
  @Override
  public final void onClick(View v) {
    fragment.setSelectMode(false);
  }
}
