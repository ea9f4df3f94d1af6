/*
 * Click handler on the calendar backup row that opens the backup and restore page through
 * MainFragment.openBackupRestore with code 3.
 */
package com.beltevia.mlwg3;

import android.view.View;

final class MainFragmentCalendarBackupClickListener implements View.OnClickListener {
    final MainFragment fragment;

    MainFragmentCalendarBackupClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        MainFragment.openBackupRestore(fragment, 3);
    }
}
