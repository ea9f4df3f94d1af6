/*
 * Feeds the bridging screen's access-point list from fragment.accessPoints, reading that shared
 * list directly on each call instead of keeping a copy. Every AP gets one row, followed by one
 * extra "Other" row, so the row count is one more than the list size. Rows are inflated from
 * list_item_ap, their child views are cached in an ApViewHolder stored on the ListItemAP, and
 * recycled views are reset before being filled.
 */
package com.beltevia.mlwg3.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.discovery.Device;
import com.beltevia.mlwg3.files.BackupSettings;

/**
 * AP列表适配器
 */
final class ApListAdapter extends BaseAdapter {
    final BridgingSetupFragment fragment;

    ApListAdapter(BridgingSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final int getCount() {
        // Example: three scanned APs give a count of 4 and position 3 becomes the "Other" row; an
        // empty list still gives one row.
        return fragment.accessPoints.size() + 1;
    }

    @Override
    public final Object getItem(int position) {
        // Rows are not looked up through getItem or getItemId; getView indexes
        // fragment.accessPoints by position instead.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh inflate looks up the child views; a recycled ListItemAP already carries its
        // holder in item.
        if (convertView == null) {
            ListItemAP newItemView = (ListItemAP) LayoutInflater.from(fragment
                    .getContext()).inflate(R.layout.list_item_ap, null);
            ApViewHolder holder = new ApViewHolder(this);
            holder.connectedIcon = (ImageView) newItemView.findViewById(R.id
                    .list_ap_connected);

            holder.securityIcon = (ImageView) newItemView.findViewById(R.id
                    .list_ap_security);
            holder.signalIcon = (ImageView) newItemView.findViewById(R.id
                    .list_ap_signal);
            holder.ssidText = (TextView) newItemView.findViewById(R.id
                    .list_ap_ssid);
            holder.forgetIcon = (ImageView) newItemView.findViewById(R.id
                    .list_ap_forget);
            newItemView.item = holder;
            convertView = newItemView;
        }

        // Recycled views are reset below because one may still show icons from the AP it displayed
        // before.
        ListItemAP itemView = (ListItemAP) convertView;
        // 统一高度
        itemView.setMinimumHeight(BackupSettings.scaleDensity(43));
        ApViewHolder holder = (ApViewHolder) itemView.item;

        // 全部隐藏
        holder.connectedIcon.setVisibility(View.GONE);
        holder.securityIcon.setVisibility(View.GONE);
        holder.signalIcon.setVisibility(View.GONE);
        holder.forgetIcon.setVisibility(View.GONE);

        // Positions past the end of the list fall to the "Other" row, which shows only its text.
        if (position < fragment.accessPoints.size()) {
            Device item = fragment.accessPoints.get(position);
            holder.position = position;
            holder.ssidText.setText(item.ssid);
            holder.signalIcon.setVisibility(View.VISIBLE);
            if (item.online) {
                holder.connectedIcon.setVisibility(View.VISIBLE);
            }
            if (item.secured) {
                holder.securityIcon.setVisibility(View.VISIBLE);
            }
            if (item.supported) {
                holder.forgetIcon.setVisibility(View.VISIBLE);
            }
            // 信号强度 75 50 10
            if (item.level > 75) {
                holder.signalIcon.setImageResource(R.drawable.b_5_wifi);
            } else if (item.level > 50) {
                holder.signalIcon.setImageResource(R.drawable.b_5_wifi_2);
            } else if (item.level > 10) {
                holder.signalIcon.setImageResource(R.drawable.b_5_wifi_1);
            } else {
                holder.signalIcon.setImageResource(R.drawable.b_5_wifi_0);
            }
            holder.forgetIcon.setOnClickListener(new ApListForgetClickListener(this));
        } else {
            holder.ssidText.setText(R.string.other);
            // Clearing the listener means a view recycled from an AP row keeps no forget handler
            // from that row.
            holder.forgetIcon.setOnClickListener(null);
        }
        return itemView;
    }
}
