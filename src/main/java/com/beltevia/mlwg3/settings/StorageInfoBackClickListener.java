/*
 * Click listener that forwards every click to the StorageInfoFragment's goBack, whichever view
 * triggered it.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;

final class StorageInfoBackClickListener
        implements View.OnClickListener {

    final StorageInfoFragment fragment;

    StorageInfoBackClickListener(StorageInfoFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        this.fragment.goBack();
    }
}
