package com.beltevia.mlwg3.music;

import android.view.View;
import android.widget.AdapterView;

final class SelectItemListener implements AdapterView.OnItemClickListener {
	final MusicListView listView;

	SelectItemListener(MusicListView listView) {
		this.listView = listView;
	}

	@Override
	public final void onItemClick(AdapterView<?> paramAdapterView,
			View paramView, int paramInt, long paramLong) {
		// Row 0 is the adapter's empty spacer, so row n plays playlist index n - 1.
		if (paramInt <= 0) {
			return;
		}

		listView.player.playTrack(paramInt - 1);
		listView.hideList();
	}
}
