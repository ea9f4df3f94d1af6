/*
 * Click adapter bound to one FileExplorerFragment that passes false to setSelectionMode;
 * SelectionOnClickListener is the same shape but passes true.
 */
package com.beltevia.mlwg3.explorer;

import android.view.View;

/**
 * Turns selection mode off. The clicked view is ignored.
 */
class SelectionOffClickListener implements View.OnClickListener {
    final FileExplorerFragment fragment;

    SelectionOffClickListener(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.setSelectionMode(false);
    }
}
