/*
 * Holds one CacheInfoFragment, set in the constructor, and handles clicks from any view it is
 * attached to in the same way.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;

final class CacheInfoBackClickListener implements View.OnClickListener {
    final CacheInfoFragment fragment;

    CacheInfoBackClickListener(CacheInfoFragment cacheInfoFragment) {
        fragment = cacheInfoFragment;
    }

    @Override
    public final void onClick(View v) {
        // A click leaves the screen through goBack. Nothing is refreshed here.
        fragment.goBack();
    }
}
