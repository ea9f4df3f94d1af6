package com.beltevia.mlwg3.music;

/**
 * Receives pause, play and stop events; none of them carries any arguments.
 */
public interface MusicControlListener {
    void onPause();

    void onPlay();

    void onStop();
}
