/*
 * Passes the captured fragment to the static showSortDialog on each click; the sort choice itself
 * is not made here.
 */
package com.beltevia.mlwg3.photo;

import android.view.View;

/**
 * A click calls showSortDialog on the owning CameraRollAlbumFragment.
 */
final class CameraRollSortClickListener implements View.OnClickListener {
  final CameraRollAlbumFragment fragment;

  CameraRollSortClickListener(CameraRollAlbumFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View v) {
    CameraRollAlbumFragment.showSortDialog(fragment);
  }

}
