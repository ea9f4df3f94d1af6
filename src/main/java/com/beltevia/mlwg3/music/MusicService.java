/*
 * Bare service that only makes sure the shared AudioPlayer exists once the service is created. It
 * returns no binder.
 */
package com.beltevia.mlwg3.music;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MusicService extends Service {
    AudioPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        player = AudioPlayer.getInstance();
    }

}
