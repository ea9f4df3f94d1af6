package com.beltevia.video.media;

import android.net.Uri;

/**
 * Receives the chosen media Uri and refresh notifications.
 */
public interface MediaListener {
	public void onMediaSelected(Uri path);
	public void onRefresh();
}
