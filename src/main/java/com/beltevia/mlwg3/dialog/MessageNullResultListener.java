/*
 * On click, gives the message dialog a null result and then dismisses it.
 */
package com.beltevia.mlwg3.dialog;

import android.view.View;

final class MessageNullResultListener implements View.OnClickListener {
	
	final MessageDialog dialog;
	MessageNullResultListener(MessageDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.setResult(null);
		dialog.dismiss();
	}
}
