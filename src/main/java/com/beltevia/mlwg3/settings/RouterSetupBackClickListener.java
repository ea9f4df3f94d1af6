package com.beltevia.mlwg3.settings;

import android.view.View;

/**
 * Back handler that delegates to the fragment's goBack.
 */
final class RouterSetupBackClickListener
        implements View.OnClickListener {
    final RouterSetupFragment fragment;

    RouterSetupBackClickListener(RouterSetupFragment argParent) {
        this.fragment = argParent;
    }

    public final void onClick(View argParent) {
        this.fragment.goBack();
    }
}
