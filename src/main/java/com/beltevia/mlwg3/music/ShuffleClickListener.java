/*
 * Click handler that toggles shuffle on the music view it was built with; the clicked view is not
 * used.
 */
package com.beltevia.mlwg3.music;

import android.view.View;

final class ShuffleClickListener implements View.OnClickListener {
    final MusicView musicView;

    ShuffleClickListener(MusicView musicView) {
        this.musicView = musicView;
    }

    @Override
    public final void onClick(View v) {
        MusicView.toggleShuffle(musicView);
    }
}
