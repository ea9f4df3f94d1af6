/*
 * Counterpart of CameraRollChooseClickListener: it passes false to setSelectMode where that one
 * passes true; the clicked view is not read.
 */
package com.beltevia.mlwg3.photo;

import android.view.View;

/**
 * A click turns select mode off on the owning CameraRollAlbumFragment.
 */
final class CameraRollCloseClickListener implements View.OnClickListener {
  final CameraRollAlbumFragment fragment;
  CameraRollCloseClickListener(CameraRollAlbumFragment fragment){
    this.fragment = fragment;
  }
  @Override
  public final void onClick(View v) {
    fragment.setSelectMode(false);
  }
}
