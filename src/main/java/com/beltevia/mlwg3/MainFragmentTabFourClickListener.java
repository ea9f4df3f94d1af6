package com.beltevia.mlwg3;

import android.view.View;

final class MainFragmentTabFourClickListener implements View.OnClickListener {
    final MainFragment fragment;

    MainFragmentTabFourClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        MainFragment.toggleSection(fragment, 4);
    }
}
