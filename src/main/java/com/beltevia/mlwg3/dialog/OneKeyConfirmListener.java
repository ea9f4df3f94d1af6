package com.beltevia.mlwg3.dialog;

import android.view.View;

/**
 * Reports cancel to the backup dialog, then closes it.
 */
final class OneKeyConfirmListener implements View.OnClickListener {
	
	final OneKeyBackupDialog dialog;
	OneKeyConfirmListener(OneKeyBackupDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.notifyCancel();
		dialog.dismiss();
	}
}
