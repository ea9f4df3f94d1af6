/*
 * Click adapter bound to one FileExplorerFragment that calls shareSelected with no arguments, so
 * what gets shared depends only on the fragment's state at click time.
 */
package com.beltevia.mlwg3.explorer;

import android.view.View;

/**
 * Shares the selected item through the fragment. The clicked view is ignored.
 */
class ShareClickListener implements View.OnClickListener {
    final FileExplorerFragment fragment;

    ShareClickListener(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.shareSelected();
    }
}
