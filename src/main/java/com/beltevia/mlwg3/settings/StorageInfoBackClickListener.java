package com.beltevia.mlwg3.settings;

import android.view.View;

/**
 * Back handler that delegates to the fragment's goBack.
 */
final class StorageInfoBackClickListener
        implements View.OnClickListener {

    final StorageInfoFragment fragment;

    StorageInfoBackClickListener(StorageInfoFragment argParent) {
        this.fragment = argParent;
    }

    public final void onClick(View argParent) {
        this.fragment.goBack();
    }
}
