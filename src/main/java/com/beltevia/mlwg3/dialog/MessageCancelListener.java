/*
 * Click handler bound to the message dialog's cancel control. It holds only the dialog reference
 * given at construction.
 */
package com.beltevia.mlwg3.dialog;

import android.view.View;

/**
 * Reports cancel to the message dialog, then closes it.
 */
final class MessageCancelListener implements View.OnClickListener {
	
	final MessageDialog dialog;
	MessageCancelListener(MessageDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		// The callback is notified before dismiss, while the dialog is still showing.
		dialog.notifyCancel();
		dialog.dismiss();
	}
}
