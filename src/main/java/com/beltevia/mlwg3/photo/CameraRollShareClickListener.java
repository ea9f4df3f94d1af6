package com.beltevia.mlwg3.photo;

import android.view.View;

/**
 * A click calls showSortDialog on the owning CameraRollAlbumFragment.
 */
final class CameraRollShareClickListener implements View.OnClickListener {
  final CameraRollAlbumFragment fragment;

  CameraRollShareClickListener(CameraRollAlbumFragment f) {
    fragment = f;
  }

  @Override
  public final void onClick(View v) {
    CameraRollAlbumFragment.showSortDialog(fragment);
  }

}
