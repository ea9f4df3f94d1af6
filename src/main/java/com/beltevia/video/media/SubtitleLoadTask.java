/*
 * Loads subtitles for a uri through SubtitleParser on a background thread. Back on the main thread
 * it tells VideoView that loading has finished. It sets subtitlesEnabled only when the parser
 * holds at least one cue. The byte constructor argument is ignored.
 */
package com.beltevia.video.media;

import android.net.Uri;
import android.os.AsyncTask;

final class SubtitleLoadTask extends AsyncTask {

	final VideoView videoView;

	private SubtitleLoadTask(VideoView videoView) {
		this.videoView = videoView;
	}

	SubtitleLoadTask(VideoView videoView, byte unused) {
		this(videoView);
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		SubtitleParser.getInstance().load(
				(Uri) params[0]);
		return null;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		super.onPostExecute(obj);
		VideoView.finishSubtitleLoading(videoView);
		videoView.subtitlesEnabled = SubtitleParser.getInstance().cues.size() > 0;
	}
}
