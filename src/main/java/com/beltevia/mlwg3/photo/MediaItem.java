/*
 * Holds a media entry's file Uri and store id; video stays false unless set afterwards.
 */
package com.beltevia.mlwg3.photo;

import android.net.Uri;

public final class MediaItem {
    public MediaItem(Uri aUri, int aId) {
        uri = aUri;
        id = aId;
        video = false;
    }
    public Uri uri;
    public int id;
    public boolean video;
}
