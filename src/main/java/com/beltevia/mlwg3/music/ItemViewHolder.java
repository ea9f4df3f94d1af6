/*
 * Caches one playlist row's icon, title and subtitle views so PlaylistAdapter.getView can reuse a
 * row without finding them again.
 */
package com.beltevia.mlwg3.music;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {
	final PlaylistAdapter adapter;
	ImageView icon;
	TextView subtitle;
	TextView title;

	private ItemViewHolder(PlaylistAdapter playlistAdapter) {
		this.adapter = playlistAdapter;
	}

	/**
	 * The byte argument is ignored; this only delegates.
	 */
	ItemViewHolder(PlaylistAdapter playlistAdapter, byte paramByte) {
		this(playlistAdapter);
	}
}
