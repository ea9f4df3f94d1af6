/*
 * Forwards clicks to the MusicView's listener, which is read again on each click, so a listener
 * set after construction still gets onCloseRequested.
 */
package com.beltevia.mlwg3.music;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	final MusicView musicView;

	CloseClickListener(MusicView musicView) {
		this.musicView = musicView;
	}

	@Override
	public final void onClick(View v) {
		// When no listener is set, the click does nothing.
		if (musicView.listener != null) {
			musicView.listener.onCloseRequested();
		}
	}
}
