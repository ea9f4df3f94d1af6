package com.beltevia.mlwg3.photo;

import com.beltevia.mlwg3.dialog.OptionItemListener;

/**
 * Passes the checked option's position to the fragment's applySort.
 */
final class CameraRollDialogListener implements OptionItemListener {
  final CameraRollAlbumFragment fragment;
  CameraRollDialogListener(CameraRollAlbumFragment fragment) {
    this.fragment = fragment;
  }
  @Override
  public final void onChecked(int itemPos) {
    CameraRollAlbumFragment.applySort(fragment, itemPos);
  }
}
