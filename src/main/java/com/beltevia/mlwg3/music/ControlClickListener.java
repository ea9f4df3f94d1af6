package com.beltevia.mlwg3.music;

import android.view.View;

final class ControlClickListener implements View.OnClickListener {
	final MusicView fileView;

	ControlClickListener(MusicView fileView) {
		this.fileView = fileView;
	}

	@Override
	public final void onClick(View paramView) {
		// When no listener is set, the click does nothing.
		if (fileView.listener != null) {
			fileView.listener.onPlaybackChanged();
		}
	}
}
