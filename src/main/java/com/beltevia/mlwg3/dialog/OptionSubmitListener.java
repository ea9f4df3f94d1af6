/*
 * On submit, collects the checked items in list order, calls each one's listener with its item id,
 * then hands the collected list to the dialog as its result and dismisses it; with nothing checked
 * the result is an empty list.
 */
package com.beltevia.mlwg3.dialog;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class OptionSubmitListener implements android.view.View.OnClickListener {
	
	final OptionDialog dialog;
	OptionSubmitListener(OptionDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		List<OptionItem> results = new ArrayList<>();
		for (OptionItem item : dialog.items){
			if (item.checked){
				results.add(item);
				if (item.listener != null){
					item.listener.onChecked(item.itemId);
				}
			}
		}
		dialog.setResult(results);
		dialog.dismiss();
	}
}
