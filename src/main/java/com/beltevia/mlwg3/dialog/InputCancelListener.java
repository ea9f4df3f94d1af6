/*
 * Click handler for the single-input dialog's cancel button. notifyCancel runs first, while the
 * dialog is still shown, then dismiss.
 */
package com.beltevia.mlwg3.dialog;

import android.view.View;

/**
 * Reports cancel to the input dialog, then closes it.
 */
final class InputCancelListener implements View.OnClickListener {
	
	final SingleInputDialog dialog;
	InputCancelListener(SingleInputDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.notifyCancel();
		dialog.dismiss();
	}
}
