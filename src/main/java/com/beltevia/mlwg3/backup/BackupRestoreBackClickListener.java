/*
 * Click handler for the restore screen's back control, calling goBack on the BackupRestoreFragment
 * given at construction.
 */
package com.beltevia.mlwg3.backup;

import android.view.View;

/**
 * Returns the restore fragment to the previous screen.
 */
final class BackupRestoreBackClickListener implements View.OnClickListener {
	final BackupRestoreFragment owner;
	
	BackupRestoreBackClickListener(BackupRestoreFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
		owner.goBack();
	}
}
