/*
 * Click handler on the explorer section header that calls MainFragment.toggleSection with code 4.
 * The backup header uses code 1.
 */
package com.beltevia.mlwg3;

import android.view.View;

final class MainFragmentExplorerSectionClickListener implements View.OnClickListener {
    final MainFragment fragment;

    MainFragmentExplorerSectionClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        MainFragment.toggleSection(fragment, 4);
    }
}
