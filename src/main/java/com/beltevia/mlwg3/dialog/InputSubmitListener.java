/*
 * On click, stores the text of the single-input dialog's field as its result, then dismisses the
 * dialog.
 */
package com.beltevia.mlwg3.dialog;

import android.view.View;

final class InputSubmitListener implements View.OnClickListener {
	
	final SingleInputDialog dialog;
	InputSubmitListener(SingleInputDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View view) {
		dialog.setResult(dialog.input.getText().toString());
		dialog.dismiss();
	}
}
