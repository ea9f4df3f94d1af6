/*
 * Bridges an option dialog's check event to the explorer fragment bound at construction; the
 * sorting itself is done by the fragment's static applySortOrder.
 */
package com.beltevia.mlwg3.explorer;

import com.beltevia.mlwg3.dialog.OptionItemListener;

/**
 * Passes the checked option index straight to applySortOrder.
 */
class DialogSelectionListener implements OptionItemListener {
    final FileExplorerFragment fragment;

    DialogSelectionListener(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChecked(int which) {
        // No range check here: whatever index the dialog reports is passed on.
        FileExplorerFragment.applySortOrder(this.fragment, which);
    }
}
