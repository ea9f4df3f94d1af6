/*
 * Cached views of one option row, stored in the row's tag by OptionListAdapter together with the
 * position it was last bound to.
 */
package com.beltevia.mlwg3.dialog;

import android.widget.ImageView;
import android.widget.TextView;

final class OptionViewHolder {

	final OptionDialog dialog;
	
	ImageView icon;
	ImageView optionIcon;
	TextView title;
	
	int position;
	
	OptionViewHolder(OptionDialog optionDialog){
		dialog = optionDialog;
	}
}
