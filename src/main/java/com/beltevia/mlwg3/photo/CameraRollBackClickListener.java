/*
 * Click adapter bound to one CameraRollAlbumFragment at construction; it never reads the clicked
 * view, so several views can share this listener.
 */
package com.beltevia.mlwg3.photo;

import android.view.View;

/**
 * A click calls goBack on the owning CameraRollAlbumFragment.
 */
final class CameraRollBackClickListener implements View.OnClickListener {
  final CameraRollAlbumFragment fragment;

  CameraRollBackClickListener(CameraRollAlbumFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View v) {
    fragment.goBack();
  }
}
