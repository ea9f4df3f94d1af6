package com.beltevia.mlwg3.dialog;

/**
 * A dialog reports either a plain confirm or a result object, which may be null.
 */
public interface DialogCallback {

	void onConfirm();
	
	void onResult(Object result);
}
