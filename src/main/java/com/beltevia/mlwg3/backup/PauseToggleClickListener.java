/*
 * Handles the detail screen's pause button. Only when mediaType is 1 does it flip BackupManager's
 * shared paused flag, and only if the camera backup or restore matching isBackup is running. It
 * then sets the button icon from the flag.
 */
package com.beltevia.mlwg3.backup;

import android.view.View;

import com.beltevia.mlwg3.R;

final class PauseToggleClickListener implements View.OnClickListener {
	final BackupDetailFragment owner;
	
	PauseToggleClickListener(BackupDetailFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
		BackupManager backupManager = BackupManager.getInstance();
		if (owner.mediaType == 1) {
			if (owner.isBackup)	{
				if (backupManager.cameraBackupRunning) {
					backupManager.setPaused(!backupManager.paused);
				}
			}
			else {
				if (backupManager.cameraRestoreRunning) {
					backupManager.setPaused(!backupManager.paused);
				}
			}
			
			// The icon is set from the flag even when nothing was toggled, so a stale button is
			// brought back in line.
			if (backupManager.paused) {
				owner.pauseButton.setImageResource(R.drawable.b_3_continue);
			}
			else {
				owner.pauseButton.setImageResource(R.drawable.b_3_pause);
			}
		}
	}
}
