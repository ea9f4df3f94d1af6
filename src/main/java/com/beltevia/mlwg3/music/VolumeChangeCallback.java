/*
 * One-method interface; an implementer re-reads whatever volume state it shows when it is called.
 */
package com.beltevia.mlwg3.music;

/**
 * Notified when the system volume changes; no volume level is passed along.
 */
public interface VolumeChangeCallback {
    void onVolumeChanged();
}
