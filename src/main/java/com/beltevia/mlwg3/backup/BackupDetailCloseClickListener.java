/*
 * Click handler for the detail screen's close control, calling goBack on the BackupDetailFragment
 * it was built with.
 */
package com.beltevia.mlwg3.backup;

import android.view.View;

/**
 * Returns the detail fragment to the previous screen.
 */
final class BackupDetailCloseClickListener implements View.OnClickListener {
	final BackupDetailFragment owner;

	BackupDetailCloseClickListener(BackupDetailFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.goBack();
	}
}
