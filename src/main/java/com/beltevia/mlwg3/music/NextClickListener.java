/*
 * Click handler that plays the next track on the music view it was built with; the clicked view is
 * ignored.
 */
package com.beltevia.mlwg3.music;

import android.view.View;

final class NextClickListener implements View.OnClickListener {
    final MusicView musicView;

    NextClickListener(MusicView musicView) {
        this.musicView = musicView;
    }

    @Override
    public final void onClick(View v) {
        MusicView.playNext(musicView);
    }
}
