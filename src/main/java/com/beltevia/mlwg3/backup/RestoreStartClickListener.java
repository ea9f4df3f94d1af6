/*
 * Starts a restore on click: unless the fragment is dirty, it shows the restore state and runs
 * BackupRestoreTask on the thread pool with true as its restore flag.
 */
package com.beltevia.mlwg3.backup;

import android.os.AsyncTask;
import android.view.View;

final class RestoreStartClickListener implements View.OnClickListener {
	final BackupRestoreFragment owner;
	
	RestoreStartClickListener(BackupRestoreFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
		if (!owner.dirty) {
			BackupRestoreFragment.showRestoreState(owner);
			new BackupRestoreTask(owner, (byte) 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
		}
	}
}
