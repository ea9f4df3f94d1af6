/*
 * Forget-button handler for the access point list. It finds the row's view holder through the
 * clicked view's parent, looks up that Device in the fragment's accessPoints list, and asks the
 * fragment to forget it.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;

import com.beltevia.mlwg3.discovery.Device;

/**
 * AP列表项的忘记按钮点击事件
 */
final class ApListForgetClickListener implements View.OnClickListener {
    final ApListAdapter adapter;

    ApListForgetClickListener(ApListAdapter apListAdapter) {
        adapter = apListAdapter;
    }

    @Override
    public final void onClick(View v) {
        // Assumes the forget icon is a direct child of ListItemAP. The holder position picks the
        // Device at click time.
        ApViewHolder holder = (ApViewHolder) ((ListItemAP) v.getParent()).item;
        Device accessPoint = adapter.fragment.accessPoints.get(holder.position);
        adapter.fragment.forgetNetwork(accessPoint);
    }
}
