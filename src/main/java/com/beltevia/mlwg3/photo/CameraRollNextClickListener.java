package com.beltevia.mlwg3.photo;

import android.view.View;

/**
 * A click turns select mode on in the owning CameraRollAlbumFragment.
 */
final class CameraRollNextClickListener implements View.OnClickListener {
  final CameraRollAlbumFragment fragment;
  CameraRollNextClickListener(CameraRollAlbumFragment f){
    fragment = f;
  }
  @Override
  public final void onClick(View v) {
    fragment.setSelectMode(true);
  }
}
