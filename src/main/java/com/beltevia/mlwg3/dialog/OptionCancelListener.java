/*
 * Cancel handler for the option dialog, calling notifyCancel before dismiss in the same order as
 * the other dialogs' cancel handlers.
 */
package com.beltevia.mlwg3.dialog;

import android.view.View;

/**
 * Reports cancel to the option dialog, then closes it.
 */
final class OptionCancelListener implements View.OnClickListener {
	
	final OptionDialog dialog;
	OptionCancelListener(OptionDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.notifyCancel();
		dialog.dismiss();
	}
}
