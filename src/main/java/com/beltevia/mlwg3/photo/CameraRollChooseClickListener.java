/*
 * Counterpart of CameraRollCloseClickListener: it passes true to setSelectMode where that one
 * passes false, on the fragment captured at construction.
 */
package com.beltevia.mlwg3.photo;

import android.view.View;

/**
 * A click turns select mode on in the owning CameraRollAlbumFragment.
 */
final class CameraRollChooseClickListener implements View.OnClickListener {
  final CameraRollAlbumFragment fragment;
  CameraRollChooseClickListener(CameraRollAlbumFragment fragment){
    this.fragment = fragment;
  }
  @Override
  public final void onClick(View v) {
    fragment.setSelectMode(true);
  }
}
