package com.beltevia.mlwg3.dialog;

/**
 * A dialog reports either a cancel or a result object, which may be null.
 */
public interface DialogCallback {

	void onCancel();
	
	void onResult(Object result);
}
