package com.beltevia.mlwg3.photo;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * One thumbnail load for a view: path wins over thumbnailId, and ThumbnailLoadTask fills drawable
 * and applies scaleType.
 */
final class ThumbnailRequest {
    public ThumbnailRequest(RecyclingImageView view) {
        this.view = view;
    }
    
    public String path;
    public int thumbnailId;
    public ImageView.ScaleType scaleType;
    public Drawable drawable;
    
    final RecyclingImageView view;    
}
