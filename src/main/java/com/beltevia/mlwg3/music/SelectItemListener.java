/*
 * Plays the tapped playlist row and slides the panel away. Position 0 is the adapter's spacer row,
 * so row n plays track n - 1.
 */
package com.beltevia.mlwg3.music;

import android.view.View;
import android.widget.AdapterView;

final class SelectItemListener implements AdapterView.OnItemClickListener {
	final MusicListView listView;

	SelectItemListener(MusicListView listView) {
		this.listView = listView;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		if (position <= 0) {
			return;
		}

		listView.player.playTrack(position - 1);
		listView.hideList();
	}
}
