package com.beltevia.mlwg3.settings;

import android.view.View;

final class CacheInfoRefreshListener implements View.OnClickListener {
    final CacheInfoFragment fragment;

    CacheInfoRefreshListener(CacheInfoFragment cacheInfoFragment) {
        fragment = cacheInfoFragment;
    }

    @Override
    public final void onClick(View v) {
        // A click leaves the screen through goBack. Nothing is refreshed here.
        fragment.goBack();
    }
}
