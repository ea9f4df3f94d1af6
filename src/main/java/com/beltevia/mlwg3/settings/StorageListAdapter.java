/*
 * Adapter that shows the StorageInfoFragment's storages list as one StorageInfoView per MediaItem.
 * Each row has a label, a device icon, total and used sizes, and a fill bar. It reads the
 * fragment's list directly on every call, so that list must stay in step with
 * notifyDataSetChanged.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.MediaItem;
import com.beltevia.mlwg3.view.StorageInfoView;

import static com.beltevia.mlwg3.files.DeviceType.*;

final class StorageListAdapter
        extends BaseAdapter {
    final StorageInfoFragment fragment;

    StorageListAdapter(StorageInfoFragment parent) {
        this.fragment = parent;
    }

    @Override
    public final int getCount() {
        return this.fragment.storages.size();
    }

    @Override
    public final Object getItem(int position) {
        // Items are not exposed through the adapter: getItem gives null and every id is 0.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View result;
        // Recycled rows are reused as they are, so each value set below must be set on every call
        // to replace what the previous item left.
        if(convertView == null) result = new StorageInfoView(this.fragment.getContext());
        else result = convertView;
        StorageInfoView view = (StorageInfoView)result;
        MediaItem item = this.fragment.storages.get(position);
        view.titleText.setText(item.label);
        view.iconView.setVisibility(View.VISIBLE);

        // Ranks not listed here, such as INTERNAL, set no image, so a recycled row keeps whatever
        // icon it last showed.
        switch (item.rank) {
	        case MLW_DRIVE:
                view.iconView.setImageResource(R.drawable.b7_5_mlw);
                break;
	        case SD_CARD:
                view.iconView.setImageResource(R.drawable.b_7_5_sd);
                break;
	        case USB_1:
			case USB_2:
			case USB_3:
			case USB_4:
			case USB_5:
			case USB_6:
			case USB_7:
			case USB_8:
			case USB_9:
			case USB_10:
                view.iconView.setImageResource(R.drawable.b_7_5_usb);
                break;
        }

        view.totalLabel.setText(R.string.total);
        view.usedLabel.setText(R.string.used);
        // totalSpace serves as the total and freeSpace as what remains. A total of 100 with 25 free
        // shows 75 used and progress 0.75.
        view.setTotalSize(item.totalSpace);
        view.setUsedSize(item.totalSpace - item.freeSpace);
        // A total of zero or less shows progress 0 and avoids dividing by zero.
        if(item.totalSpace > 0) view.setProgress(1.0 - (double)item.freeSpace / item.totalSpace);
        else view.setProgress(0);

        return result;
    }

}
