/*
 * Runs on the Timer thread and hands each tick to AudioPlayer's handler; it does nothing until the
 * instance exists.
 */
package com.beltevia.mlwg3.music;

import java.util.TimerTask;

final class PositionTimerTask extends TimerTask {
	@Override
	public final void run() {
		if (AudioPlayer.instance != null) {
			AudioPlayer.instance.handler.sendEmptyMessage(32768);
		}
	}
}
