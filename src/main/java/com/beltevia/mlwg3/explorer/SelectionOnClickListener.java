/*
 * Click adapter bound to one FileExplorerFragment that passes true to setSelectionMode;
 * SelectionOffClickListener is the same shape but passes false.
 */
package com.beltevia.mlwg3.explorer;

import android.view.View;

/**
 * Turns selection mode on. The clicked view is ignored.
 */
class SelectionOnClickListener implements View.OnClickListener {
    final FileExplorerFragment fragment;

    SelectionOnClickListener(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.setSelectionMode(true);
    }
}
