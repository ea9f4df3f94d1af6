/*
 * Process-wide setup plus a shared activity reference. onCreate registers the app with
 * BackupSettings, creates the settings and media library singletons, installs the SMB credential
 * gateway and starts MusicService. Activities record themselves through setCurrentActivity.
 */
package com.beltevia.mlwg3;

import android.app.Application;
import android.content.Intent;

import com.app.net.SmbConnection;
import com.beltevia.mlwg3.fileops.CredentialAwareFactory;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.music.MusicService;
import com.beltevia.video.media.MediaLibrary;

/**
 * The application: makes the settings ready on the main thread before any page or the drive
 * status poller needs them, and keeps the activity that dialogs from background work show on.
 */
public class WiApplication extends Application {
    /**
     * Strong reference to the last activity set. It stays until replaced, since nothing here
     * clears it.
     */
    private BaseActivity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        BackupSettings.setApp(this);
        // The first getInstance binds the settings' Handler to this (the main) thread.
        BackupSettings.getInstance();
        // So does the media library's: listings add to it from background threads.
        MediaLibrary.getInstance();
        // Listings and share-password prompts of the SMB code go through this gateway.
        SmbConnection.setGateway(new CredentialAwareFactory());
        startService(new Intent(this, MusicService.class));
    }

    public final void setCurrentActivity(BaseActivity activity) {
        currentActivity = activity;
    }

    public final BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Returns the same field as getCurrentActivity.
     */
    public final BaseActivity getMainActivity() {
        return currentActivity;
    }
}
