package com.beltevia.mlwg3.music;

import android.view.View;

/**
 * Click handler that toggles the current track's favorite mark on the music view it was built with.
 */
final class VolumeClickListener implements View.OnClickListener {
    final MusicView musicView;

    VolumeClickListener(MusicView fragment) {
        musicView = fragment;
    }

    @Override
    public final void onClick(View v) {
        MusicView.toggleFavorite(musicView);
    }
}
