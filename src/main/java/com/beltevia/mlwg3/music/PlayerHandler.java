/*
 * Delivers AudioPlayer's queued events to every registered MusicControlListener on the handler's
 * thread. Each delivery loop holds the listeners lock, so addListener and removeListener wait
 * until the loop ends.
 */
package com.beltevia.mlwg3.music;

import android.os.Handler;
import android.os.Message;

final class PlayerHandler extends Handler {
	final AudioPlayer player;

	PlayerHandler(AudioPlayer player) {

		this.player = player;
	}

	@Override
	public final void handleMessage(Message msg) {
		// 32768 is the 500 ms tick from PositionTimerTask. It calls onPositionTick and is skipped while no
		// MediaPlayer exists.
		if ((msg.what == 32768)
				&& (player.mediaPlayer != null)) {
			synchronized (player.listeners) {
				int i = 0;
				while (i < player.listeners.size()) {
					player.listeners.get(i).onPositionTick();
					i += 1;
				}
			}

		}

		if (msg.what == 4096) {
			// The empty check runs outside the lock and only skips work; the loop below rechecks
			// the size under the lock.
			if (player.listeners.size() == 0) {
				return;
			}

			synchronized (player.listeners) {
				int i = 0;
				while (i < player.listeners.size()) {
					player.listeners.get(i).onTrackStarted();
					i += 1;
				}
			}

		}

		if (msg.what == 16384) {
			if (player.listeners.size() == 0) {
				return;
			}

			synchronized (player.listeners) {
				int i = 0;
				while (i < player.listeners.size()) {
					player.listeners.get(i).onStateChanged();
					i += 1;
				}
			}
		}
	}
}
