/*
 * Fills the option dialog's list straight from its items list, one row per item, reusing recycled
 * row views through an OptionViewHolder kept in each row's tag. Each row shows a checked or
 * unchecked box, the item's title and an optional icon.
 */
package com.beltevia.mlwg3.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.mlwg3.R;

final class OptionListAdapter extends BaseAdapter {

	final OptionDialog dialog;
	private Context context;
	private LayoutInflater inflater;
	
	public OptionListAdapter(OptionDialog optionDialog, Context context){
		dialog = optionDialog;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public final int getCount() {
		return dialog.items.size();
	}

	@Override
	public final Object getItem(int position) {
		// Rows read dialog.items directly, so this adapter exposes no item object and no id:
		// getItem always returns null and getItemId always returns 0.
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View cellView, ViewGroup parent) {
		// A recycled cellView already carries its holder in its tag, so inflation and view lookups
		// happen only for new rows.
		if (cellView == null){
			cellView = inflater.inflate(R.layout.list_item_option, null);
			OptionViewHolder viewHolder = new OptionViewHolder(dialog);
			viewHolder.icon = (ImageView)cellView.findViewById(R.id.list_item_icon);
			viewHolder.title = (TextView)cellView.findViewById(R.id.list_item_title);
			viewHolder.optionIcon = (ImageView)cellView.findViewById(R.id.list_item_option_icon);
			cellView.setTag(viewHolder);
		}
		// The minimum height is 50 scaled pixels; for example, scaledDensity 2.0 gives 100 px.
		float minHeight = 50 * dialog.getResources().getDisplayMetrics().scaledDensity;
		cellView.setMinimumHeight((int)minHeight);
		OptionViewHolder viewHolder = (OptionViewHolder)cellView.getTag();
		// Position is refreshed on every bind because a recycled holder may have belonged to
		// another row.
		viewHolder.position = position;
		
		OptionItem optionItem = dialog.items.get(position);
		if (optionItem.checked){
			viewHolder.icon.setImageResource(R.drawable.b_8_select_box_select);
		} else {
			viewHolder.icon.setImageResource(R.drawable.b_8_select_box);
		}
		viewHolder.title.setText(optionItem.title);
		// Only a positive resource id sets an icon; 0, the default, clears any image left from a
		// recycled row.
		if (optionItem.iconRes > 0){
			viewHolder.optionIcon.setImageResource(optionItem.iconRes);
		} else {
			viewHolder.optionIcon.setImageDrawable(null);
		}
		
		return cellView;
	}
}
