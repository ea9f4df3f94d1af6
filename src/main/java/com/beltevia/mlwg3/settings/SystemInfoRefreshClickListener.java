package com.beltevia.mlwg3.settings;

import android.view.View;

final class SystemInfoRefreshClickListener implements View.OnClickListener {

    final SystemInfoFragment fragment;

    SystemInfoRefreshClickListener(final SystemInfoFragment f) {
        this.fragment = f;
    }

    /**
     * A click only calls the fragment's goBack; no refresh happens here.
     */
    @Override
    public final void onClick(final View v) {
        this.fragment.goBack();
    }
}
