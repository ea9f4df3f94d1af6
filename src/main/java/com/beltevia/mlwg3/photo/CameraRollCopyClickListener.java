/*
 * Passes the fragment captured at construction to the static copySelected, so which items are
 * copied is decided inside that method from the fragment's state at click time.
 */
package com.beltevia.mlwg3.photo;

import android.view.View;

/**
 * A click calls copySelected on the owning CameraRollAlbumFragment.
 */
final class CameraRollCopyClickListener implements View.OnClickListener {
  final CameraRollAlbumFragment fragment;
  CameraRollCopyClickListener(CameraRollAlbumFragment fragment){
    this.fragment = fragment;
  }
  @Override
  public final void onClick(View v) {
    CameraRollAlbumFragment.copySelected(fragment);
  }
}
