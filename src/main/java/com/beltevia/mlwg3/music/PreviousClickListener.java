/*
 * Click handler that plays the previous track on the music view it holds, whichever view was
 * clicked.
 */
package com.beltevia.mlwg3.music;

import android.view.View;

final class PreviousClickListener implements View.OnClickListener {
    final MusicView musicView;

    PreviousClickListener(MusicView musicView) {
        this.musicView = musicView;
    }

    @Override
    public final void onClick(View v) {
        MusicView.playPrevious(musicView);
    }
}
