/*
 * Turns a tap on an adapter view row into onApClicked on the bridging setup fragment, passing only
 * the row position; the clicked view and row id are dropped.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;
import android.widget.AdapterView;

final class BridgingSetupItemClickListener implements AdapterView.OnItemClickListener {

    final BridgingSetupFragment fragment;

    BridgingSetupItemClickListener(final BridgingSetupFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View v,
            final int position, final long id) {
        this.fragment.onApClicked(position);
    }
}
