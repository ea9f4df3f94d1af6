package com.beltevia.mlwg3.settings;

import android.view.View;

/**
 * Save handler that delegates to the fragment's static saveRouterSetup.
 */
final class RouterSetupSaveClickListener
        implements View.OnClickListener {
    final RouterSetupFragment fragment;

    RouterSetupSaveClickListener(RouterSetupFragment argParent) {
        this.fragment = argParent;
    }

    public final void onClick(View argParent) {
        RouterSetupFragment.saveRouterSetup(this.fragment);
    }
}
