/*
 * Starts a backup on click: unless the fragment is dirty, it shows the backup state and runs
 * BackupRestoreTask on the thread pool with false as its restore flag.
 */
package com.beltevia.mlwg3.backup;

import android.os.AsyncTask;
import android.view.View;

final class BackupStartClickListener implements View.OnClickListener {
	final BackupRestoreFragment owner;
	
	BackupStartClickListener(BackupRestoreFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
		if (!owner.dirty) {
			BackupRestoreFragment.showBackupState(owner);
			new BackupRestoreTask(owner, (byte) 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
		}
	}
}
