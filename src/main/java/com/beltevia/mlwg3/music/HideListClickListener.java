/*
 * Hides the playlist panel when the frame around the list is tapped.
 */
package com.beltevia.mlwg3.music;

import android.view.View;

final class HideListClickListener implements View.OnClickListener {
	final MusicListView listView;

	HideListClickListener(MusicListView listView) {
		this.listView = listView;
	}

	@Override
	public final void onClick(View paramView) {
		listView.hideList();
	}
}
