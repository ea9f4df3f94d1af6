/*
 * Data for one option row; the constructor does not set iconRes, so it stays 0, which the list
 * adapter draws as no icon.
 */
package com.beltevia.mlwg3.dialog;

public final class OptionItem {

	public int iconRes;
	public int itemId;
	public String title;
	public boolean checked;
	public OptionItemListener listener;
	
	public OptionItem(int id, String title, boolean checked, OptionItemListener listener){
		this.itemId = id;
		this.title = title;
		this.checked = checked;
		this.listener = listener;
	}
}
