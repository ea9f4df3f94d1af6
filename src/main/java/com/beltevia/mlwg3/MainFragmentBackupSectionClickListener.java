/*
 * Click handler on the backup section header that calls MainFragment.toggleSection with code 1.
 * The explorer header uses code 4.
 */
package com.beltevia.mlwg3;

import android.view.View;

final class MainFragmentBackupSectionClickListener implements View.OnClickListener {
    final MainFragment fragment;

    MainFragmentBackupSectionClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        MainFragment.toggleSection(fragment, 1);
    }
}
