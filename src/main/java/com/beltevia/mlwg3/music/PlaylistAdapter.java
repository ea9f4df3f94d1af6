/*
 * Feeds the playlist panel's ListView from AudioPlayer's live playlist. Row 0 is a blank spacer,
 * so row n shows playlist entry n - 1. getView reuses rows through ItemViewHolder, highlights the
 * current index and reads each entry's title and album from MediaLibrary.
 */
package com.beltevia.mlwg3.music;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.video.media.MediaItem;
import com.beltevia.video.media.MediaLibrary;

final class PlaylistAdapter extends BaseAdapter {
	final MusicListView listView;

	private PlaylistAdapter(MusicListView listView) {
		this.listView = listView;
	}

	PlaylistAdapter(MusicListView listView, byte paramByte) {
		this(listView);
	}

	@Override
	public final int getCount() {
		// Example: 3 tracks give 4 rows, with rows 1 to 3 mapping to indexes 0 to 2. A playlist
		// must be set before the list is shown.
		return listView.player.getPlaylist().size() + 1;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0L;
	}

	@Override
	public final View getView(int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(listView.getContext(),
					R.layout.list_item_music, null);
			ItemViewHolder holder = new ItemViewHolder(this, (byte) 0);
			holder.icon = ((ImageView) convertView
					.findViewById(R.id.list_item_icon));
			holder.title = ((TextView) convertView
					.findViewById(R.id.list_item_title));
			holder.subtitle = ((TextView) convertView
					.findViewById(R.id.list_item_subtitle));
			convertView.setTag(holder);
		}

		ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
		try {
			convertView.setMinimumHeight(BackupSettings.scaleDensity(54));
			// Reset on every call because a recycled row may still carry another track's
			// highlight.
			convertView.setBackgroundResource(R.color.transparent);

			// the first row is an empty spacer
			if (position == 0) {
				holder.icon.setImageBitmap(null);
				holder.subtitle.setText("");
				holder.title.setText("");
				return convertView;
			}

			if (listView.player.index == position - 1) {
				convertView.setBackgroundColor(Color.argb(210, 80, 80, 80));
			}

			holder.icon.setImageResource(R.drawable.b_6_music_default_30);

			Uri uri = listView.player.getPlaylist().get(
					position - 1);
			MediaItem item = MediaLibrary.getInstance().getEntry(uri);
			String title = item.title;
			// Falls back to the uri's last path segment when the library has no title.
			if (TextUtils.isEmpty(title)) {
				title = item.uri.getLastPathSegment();
			}

			holder.title.setText(title);

			if (!TextUtils.isEmpty(item.album)) {
				holder.subtitle.setVisibility(View.VISIBLE);
				holder.subtitle.setText(item.album);
			} else {
				// The subtitle is hidden rather than blanked, so a row without an album shows the
				// title alone.
				holder.subtitle.setVisibility(View.GONE);
			}

		} catch (Exception e) {
		}

		return convertView;
	}
}
