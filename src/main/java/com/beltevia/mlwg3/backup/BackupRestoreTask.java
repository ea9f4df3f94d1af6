/*
 * Records in the background step whether a restore or a backup was asked for. Then, on the UI
 * thread, it hides the owner fragment's task state and opens the BackupManager restore or backup
 * screen for owner.mediaType 1, 2 or 3. A failed step instead shows the insert-storage-disk error
 * dialog. isRestore is written before onPostExecute reads it, and AsyncTask orders those two
 * steps.
 */
package com.beltevia.mlwg3.backup;

import android.os.AsyncTask;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.dialog.MessageDialog;

final class BackupRestoreTask extends AsyncTask<Boolean, Void, Boolean> {
	final BackupRestoreFragment owner;
	boolean isRestore;
	
	private BackupRestoreTask(BackupRestoreFragment owner) {
		super();
		this.owner = owner;
		isRestore = false;
	}

	BackupRestoreTask(BackupRestoreFragment owner, byte b) {
		this(owner);
	}
	
	private Boolean storeFlag(Boolean... params) {
		try {
			// An empty argument array or a null first element throws here, so the task reports
			// false and the error dialog appears.
			isRestore = params[0];
		}
		catch (Exception ex) {
			return false;
		}
		return true;
	}
	
	@Override
	protected final Boolean doInBackground(Boolean... params) {
		return storeFlag(params);
	}
	
	@Override
	protected final void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		BackupRestoreFragment.hideTaskState(owner);
		if (result) {
			if (isRestore) {
				// The checks are independent ifs, so a mediaType other than 1, 2 or 3 opens
				// nothing.
				if (owner.mediaType == 1) {
					BackupManager.getInstance().showCameraRestore(owner);
				}
				if (owner.mediaType == 2) {
					BackupManager.getInstance().showContactRestore(owner);
				}
				if (owner.mediaType == 3) {
					BackupManager.getInstance().showCalendarRestore(owner);
				}
			}
			else {				
				if (owner.mediaType == 1) {
					BackupManager.getInstance().showCameraBackup(owner, false);
				}
				if (owner.mediaType == 2) {
					BackupManager.getInstance().showContactBackup(owner);
				}
				if (owner.mediaType == 3) {
					BackupManager.getInstance().showCalendarBackup(owner);
				}
			}
		}
		else {
			MessageDialog.createError(R.string.please_insert_storage_disk, R.string.error).show(owner.getFragmentManager(), "MessageDialog");
		}
	}
}
