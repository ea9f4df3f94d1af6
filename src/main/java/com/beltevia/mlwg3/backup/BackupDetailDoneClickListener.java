/*
 * Click handler for the detail screen's done control. It acts like the close handler and calls the
 * same goBack.
 */
package com.beltevia.mlwg3.backup;

import android.view.View;

/**
 * Returns the detail fragment to the previous screen.
 */
final class BackupDetailDoneClickListener implements View.OnClickListener {
	final BackupDetailFragment owner;

	BackupDetailDoneClickListener(BackupDetailFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.goBack();
	}
}
