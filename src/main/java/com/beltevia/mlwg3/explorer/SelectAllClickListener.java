/*
 * Forwards any click to the fragment's static toggleSelectAll with the bound explorer fragment;
 * the view is not used.
 */
package com.beltevia.mlwg3.explorer;

import android.view.View;

class SelectAllClickListener implements View.OnClickListener {
    final FileExplorerFragment fragment;

    SelectAllClickListener(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FileExplorerFragment.toggleSelectAll(this.fragment);
    }
}
