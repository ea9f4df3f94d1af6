/*
 * Holds one MusicView and passes it to the static toggleFavorite on every click; the clicked view
 * is not read.
 */
package com.beltevia.mlwg3.music;

import android.view.View;

/**
 * Click handler that toggles the current track's favorite mark on the music view it was built with.
 */
final class FavoriteClickListener implements View.OnClickListener {
    final MusicView musicView;

    FavoriteClickListener(MusicView musicView) {
        this.musicView = musicView;
    }

    @Override
    public final void onClick(View v) {
        MusicView.toggleFavorite(musicView);
    }
}
