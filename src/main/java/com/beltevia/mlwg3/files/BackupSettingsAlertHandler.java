/*
 * Handler that shows an alert naming a path the device cannot access. The sender of the message
 * supplies the path, and each message opens its own new dialog.
 */
package com.beltevia.mlwg3.files;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

final class BackupSettingsAlertHandler extends Handler {
	final BackupSettings owner;

	BackupSettingsAlertHandler(BackupSettings settings) {
		owner = settings;
	}

	@Override
	public final void handleMessage(Message msg) {
		// msg.obj must be the path String. Showing the dialog needs the main activity and a
		// UI-thread looper.
		String text = (String) msg.obj;
		AlertDialog.Builder builder = new AlertDialog.Builder(BackupSettings.app.getMainActivity());
		builder.setMessage("The device has insufficient privileges to access path: " + text);
		// With a null listener, OK only dismisses the dialog.
		builder.setPositiveButton("OK", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
