/*
 * Cancel handler for the one-key backup dialog. notifyCancel is called before dismiss, so the
 * callback runs while the dialog is up.
 */
package com.beltevia.mlwg3.dialog;

import android.view.View;

/**
 * Reports cancel to the backup dialog, then closes it.
 */
final class OneKeyBackupCancelListener implements View.OnClickListener {
	
	final OneKeyBackupDialog dialog;
	OneKeyBackupCancelListener(OneKeyBackupDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.notifyCancel();
		dialog.dismiss();
	}
}
