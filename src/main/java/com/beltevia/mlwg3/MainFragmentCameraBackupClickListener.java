/*
 * Click handler on the camera backup row that calls MainFragment.openBackupRestore with code 1.
 * Contacts use 2 and calendar 3.
 */
package com.beltevia.mlwg3;

import android.view.View;

final class MainFragmentCameraBackupClickListener implements View.OnClickListener {
    final MainFragment fragment;

    MainFragmentCameraBackupClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        MainFragment.openBackupRestore(fragment, 1);
    }
}
