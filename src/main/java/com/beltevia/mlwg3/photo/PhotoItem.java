/*
 * Pairs a photo Uri with a position; the one-argument constructor sets position to -1.
 */
package com.beltevia.mlwg3.photo;

import android.net.Uri;

public final class PhotoItem {
    public PhotoItem(Uri aUri) {
        uri = aUri;
        position = -1;
    }
    public PhotoItem(Uri aUri, int aPosition) {
        position = aPosition;
        uri = aUri;
    }
    public Uri uri;
    public int position;
}
