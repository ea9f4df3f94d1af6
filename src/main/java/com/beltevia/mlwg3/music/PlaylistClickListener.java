/*
 * Click handler that opens the track list held in the music view's listView field; the clicked
 * view is ignored.
 */
package com.beltevia.mlwg3.music;

import android.view.View;

final class PlaylistClickListener implements View.OnClickListener {
    final MusicView musicView;

    PlaylistClickListener(MusicView musicView) {
        this.musicView = musicView;
    }

    @Override
    public final void onClick(View v) {
        this.musicView.listView.showList();
    }
}
