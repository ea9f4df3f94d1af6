/*
 * One-method interface; CloseClickListener calls it when a MusicView's listener is set.
 */
package com.beltevia.mlwg3.music;

/**
 * Asked to close the player screen; the callback carries no arguments.
 */
public interface MusicCloseCallback {
    void onCloseRequested();
}
