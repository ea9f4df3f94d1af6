/*
 * On click, sets a null result on the progress dialog; unlike the message dialog's listener, it
 * calls no dismiss.
 */
package com.beltevia.mlwg3.dialog;

import android.view.View;

final class ProgressNullResultListener implements View.OnClickListener {
	
	final ProgressDialog dialog;
	ProgressNullResultListener(ProgressDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.setResult(null);
	}
}
