package com.beltevia.mlwg3.music;

/**
 * Notified when playback progress changes; no position or duration is passed along.
 */
public interface MusicProgressCallback {
    void onProgressChanged();
}
