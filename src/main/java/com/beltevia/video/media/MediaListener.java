package com.beltevia.video.media;

import android.net.Uri;

/**
 * Receives the Uri of media whose cached copy and thumbnail are ready, and refresh notifications.
 */
public interface MediaListener {
	public void onMediaCached(Uri uri);
	public void onRefresh();
}
