/*
 * Callbacks for the five footer actions: home, video, music, backup and settings.
 */
package com.beltevia.mlwg3.view;

public abstract interface FooterActionListener {
    public abstract void onHomeAction();
    public abstract void onVideoAction();
    public abstract void onMusicAction();
    public abstract void onBackupAction();
    public abstract void onSettingsAction();
}
