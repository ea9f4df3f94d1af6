/*
 * On click, asks the progress dialog to report a cancel through notifyCancel; this listener calls
 * no dismiss itself.
 */
package com.beltevia.mlwg3.dialog;

import android.view.View;

final class ProgressCancelListener implements View.OnClickListener {
	
	final ProgressDialog dialog;
	ProgressCancelListener(ProgressDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.notifyCancel();
	}
}
