/*
 * Sends a click on any view it is registered on to the bridging setup fragment's goBack, ignoring
 * the view argument.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;

final class BridgingSetupClickListener implements View.OnClickListener {

    final BridgingSetupFragment fragment;

    BridgingSetupClickListener(final BridgingSetupFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onClick(final View v) {
        this.fragment.goBack();
    }
}
