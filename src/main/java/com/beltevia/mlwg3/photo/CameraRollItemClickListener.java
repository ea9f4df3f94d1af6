/*
 * Keeps the fragment it was built with and, on each click, ignores the parent view, clicked view
 * and row id, handing only the position to the static helper.
 */
package com.beltevia.mlwg3.photo;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes the tapped adapter position to the fragment's handleItemClick.
 */
final class CameraRollItemClickListener implements AdapterView.OnItemClickListener {
  final CameraRollAlbumFragment fragment;
  CameraRollItemClickListener(CameraRollAlbumFragment fragment){
    this.fragment = fragment;
  }
  @Override
  public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    CameraRollAlbumFragment.handleItemClick(fragment, position);
  }
}
