package com.beltevia.mlwg3.settings;

import android.view.View;

/**
 * Apply handler that delegates to the fragment's static applyRouterSetup.
 */
final class RouterSetupApplyClickListener
        implements View.OnClickListener {
    final RouterSetupFragment fragment;

    RouterSetupApplyClickListener(RouterSetupFragment argParent) {
        this.fragment = argParent;
    }

    public final void onClick(View argParent) {
        RouterSetupFragment.applyRouterSetup(this.fragment);
    }
}
