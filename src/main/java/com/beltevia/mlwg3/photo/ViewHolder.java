package com.beltevia.mlwg3.photo;

import android.widget.ImageView;

import com.beltevia.mlwg3.files.ItemKey;

/**
 * Per-cell state kept as a grid cell's tag so a recycled cell reuses its looked-up views and item
 * key.
 */
final class ViewHolder {

    ViewHolder(CameraRollAlbumFragment cameraRollAlbumFragment) {
        fragment = cameraRollAlbumFragment;
    }

    RecyclingImageView imageView;
    ImageView actionView;
    ItemKey item;
    final CameraRollAlbumFragment fragment;
}
