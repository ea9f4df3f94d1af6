/*
 * Passes the captured fragment to the static toggleSelectAll on every click; the listener keeps no
 * state of its own, so whether items are selected or cleared is left to that method.
 */
package com.beltevia.mlwg3.photo;

import android.view.View;

/**
 * A click calls toggleSelectAll on the owning CameraRollAlbumFragment.
 */
final class CameraRollSelectAllClickListener implements View.OnClickListener {
  final CameraRollAlbumFragment fragment;

  CameraRollSelectAllClickListener(CameraRollAlbumFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View v) {
    CameraRollAlbumFragment.toggleSelectAll(fragment);
  }
}
