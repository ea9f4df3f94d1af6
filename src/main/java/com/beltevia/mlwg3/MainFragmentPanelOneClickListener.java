package com.beltevia.mlwg3;

import android.view.View;

final class MainFragmentPanelOneClickListener implements View.OnClickListener {
    final MainFragment fragment;

    MainFragmentPanelOneClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        MainFragment.openBackupRestore(fragment, 1);
    }
}
