package com.beltevia.mlwg3.music;

import android.view.View;

/**
 * Click handler that toggles play and pause on the music view it holds; the clicked view is ignored.
 */
final class PlaybackClickListener implements View.OnClickListener {
    final MusicView musicView;

    PlaybackClickListener(MusicView musicView) {
        this.musicView = musicView;
    }

    @Override
    public final void onClick(View v) {
        MusicView.togglePlay(musicView);
    }
}
