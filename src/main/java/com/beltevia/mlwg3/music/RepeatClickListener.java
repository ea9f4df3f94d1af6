package com.beltevia.mlwg3.music;

import android.view.View;

/**
 * Click handler that switches to the next repeat mode on the music view it was built with.
 */
final class RepeatClickListener implements View.OnClickListener {
    final MusicView musicView;

    RepeatClickListener(MusicView musicView) {
        this.musicView = musicView;
    }

    @Override
    public final void onClick(View v) {
        MusicView.cycleRepeatMode(musicView);
    }
}
