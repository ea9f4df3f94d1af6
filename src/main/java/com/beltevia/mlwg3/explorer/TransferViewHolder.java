/*
 * Holds the views of one transfer row, found once at inflation and kept in the row's tag so
 * getView can rebind recycled rows without lookups.
 */
package com.beltevia.mlwg3.explorer;

import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.mlwg3.view.BarButton;
import com.beltevia.mlwg3.view.ProgressView;

class TransferViewHolder {
    TextView titleView;
    ProgressView progressView;
    ImageView iconView;
    BarButton cancelButton;
    final TransferListAdapter adapter;

    TransferViewHolder(TransferListAdapter adapter) {
        this.adapter = adapter;
    }
}
