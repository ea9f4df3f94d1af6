package com.beltevia.mlwg3.music;

/**
 * Receives track start, state change and position tick events; none of them carries any arguments.
 */
public interface MusicControlListener {
    void onStateChanged();

    void onTrackStarted();

    void onPositionTick();
}
