package com.beltevia.mlwg3.settings;

import android.view.View;

final class ClearCacheClickListener implements View.OnClickListener {
    final CacheInfoFragment fragment;

    ClearCacheClickListener(CacheInfoFragment cacheInfoFragment) {
        fragment = cacheInfoFragment;
    }

    @Override
    public final void onClick(View v) {
        // Clearing goes through CacheInfoFragment.confirmClearCache. This listener keeps no state.
        fragment.confirmClearCache();
    }
}
