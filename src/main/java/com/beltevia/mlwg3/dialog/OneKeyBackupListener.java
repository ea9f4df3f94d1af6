package com.beltevia.mlwg3.dialog;

import android.view.View;

/**
 * Confirms the backup dialog and passes on whether the terms box is checked.
 */
final class OneKeyBackupListener implements View.OnClickListener {
	
	final OneKeyBackupDialog dialog;
	OneKeyBackupListener(OneKeyBackupDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.setResult(dialog.termsCheckBox.isChecked());
		dialog.dismiss();
	}
}
