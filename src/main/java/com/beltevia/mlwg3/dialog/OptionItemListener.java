/*
 * Receives the id of each item that is checked when the option dialog is submitted.
 */
package com.beltevia.mlwg3.dialog;

public interface OptionItemListener {
	
	void onChecked(int itemId);
}
