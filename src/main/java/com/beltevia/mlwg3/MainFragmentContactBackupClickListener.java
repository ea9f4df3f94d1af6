/*
 * Click handler on the contact backup row that calls MainFragment.openBackupRestore with code 2.
 * Camera uses 1 and calendar 3.
 */
package com.beltevia.mlwg3;

import android.view.View;

final class MainFragmentContactBackupClickListener implements View.OnClickListener {
    final MainFragment fragment;

    MainFragmentContactBackupClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        MainFragment.openBackupRestore(fragment, 2);
    }
}
