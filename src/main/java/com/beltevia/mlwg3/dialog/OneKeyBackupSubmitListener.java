/*
 * Submit handler that passes the terms checkbox state as a Boolean to setResult, then dismisses.
 * An unchecked box still confirms, with false.
 */
package com.beltevia.mlwg3.dialog;

import android.view.View;

/**
 * Confirms the backup dialog and passes on whether the terms box is checked.
 */
final class OneKeyBackupSubmitListener implements View.OnClickListener {
	
	final OneKeyBackupDialog dialog;
	OneKeyBackupSubmitListener(OneKeyBackupDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.setResult(dialog.termsCheckBox.isChecked());
		dialog.dismiss();
	}
}
