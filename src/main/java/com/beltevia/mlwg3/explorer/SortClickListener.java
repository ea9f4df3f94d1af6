/*
 * Click adapter that holds one FileExplorerFragment and passes it to the static showSortDialog on
 * each click; no sort mode is chosen here.
 */
package com.beltevia.mlwg3.explorer;

import android.view.View;

/**
 * Opens the sort dialog. The clicked view is ignored.
 */
class SortClickListener implements View.OnClickListener {
    final FileExplorerFragment fragment;

    SortClickListener(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FileExplorerFragment.showSortDialog(this.fragment);
    }
}
