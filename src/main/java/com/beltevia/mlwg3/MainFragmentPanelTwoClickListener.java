package com.beltevia.mlwg3;

import android.view.View;

final class MainFragmentPanelTwoClickListener implements View.OnClickListener {
    final MainFragment fragment;

    MainFragmentPanelTwoClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        MainFragment.openBackupRestore(fragment, 2);
    }
}
