package com.beltevia.mlwg3.files;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

final class OwnerHandler extends Handler {
	final BackupSettings owner;

	OwnerHandler(BackupSettings o) {
		owner = o;
	}

	@Override
	public final void handleMessage(Message msg) {
		// msg.obj must be the path String. Showing the dialog needs the main activity and a
		// UI-thread looper.
		String text = (String) msg.obj;
		AlertDialog.Builder adb = new AlertDialog.Builder(BackupSettings.app.getMainActivity());
		adb.setMessage("The device has insufficient privileges to access path: " + text);
		adb.setPositiveButton("OK", null);
		AlertDialog dlg = adb.create();
		dlg.show();
	}
}
