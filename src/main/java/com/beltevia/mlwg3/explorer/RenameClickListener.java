package com.beltevia.mlwg3.explorer;

import android.view.View;

/**
 * Renames the selected item through the fragment. The clicked view is ignored.
 */
class RenameClickListener implements View.OnClickListener {
    final FileExplorerFragment fragment;

    RenameClickListener(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.renameSelected();
    }
}
