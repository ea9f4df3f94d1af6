/*
 * Caches one AP row's child views and the list position it shows, so getView can refill a recycled
 * row without searching its views again.
 */
package com.beltevia.mlwg3.settings;

import android.widget.ImageView;
import android.widget.TextView;

final class ApViewHolder {
    final ApListAdapter adapter;
    int position;
    ImageView connectedIcon;
    ImageView forgetIcon;
    ImageView securityIcon;
    ImageView signalIcon;
    TextView ssidText;

    ApViewHolder(ApListAdapter apListAdapter) {
        adapter = apListAdapter;
    }
}
