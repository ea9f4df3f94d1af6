package com.beltevia.mlwg3.dialog;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes the clicked row to OptionDialog.toggleItem with its row view and position.
 */
final class OptionItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	
	final OptionDialog dialog;
	OptionItemClickListener(OptionDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OptionDialog.toggleItem(dialog, view, position);
	}
}
