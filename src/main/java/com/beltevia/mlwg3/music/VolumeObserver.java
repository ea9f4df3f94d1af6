/*
 * Receives the volume broadcast that MusicFragment registers and forwards it to one
 * VolumeChangeCallback. When no callback is set the broadcast is ignored.
 */
package com.beltevia.mlwg3.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VolumeObserver extends BroadcastReceiver {
    private VolumeChangeCallback listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onVolumeChanged();
        }
    }

    public final void setListener(VolumeChangeCallback listener) {
        this.listener = listener;
    }
}
