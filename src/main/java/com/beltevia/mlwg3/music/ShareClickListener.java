/*
 * Holds one MusicView and passes it to the static share on each click; the clicked view is
 * ignored, so what gets shared is whatever that MusicView holds at that moment.
 */
package com.beltevia.mlwg3.music;

import android.view.View;

/**
 * Click handler that shares the current track of the music view it was built with.
 */
final class ShareClickListener implements View.OnClickListener {
    final MusicView musicView;

    ShareClickListener(MusicView musicView) {
        this.musicView = musicView;
    }

    @Override
    public final void onClick(View v) {
        MusicView.share(this.musicView);
    }
}
