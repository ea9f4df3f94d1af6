package com.beltevia.mlwg3.music;

/**
 * Callback without arguments; implementers get no detail about what changed in playback.
 */
public interface MusicPlaybackCallback {
    void onPlaybackChanged();
}
