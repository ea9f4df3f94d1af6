package com.beltevia.mlwg3.explorer;

import android.view.View;

/**
 * Same action as BackupClickListener: calls copySelected and ignores the view.
 */
class BackupActionClickListener implements View.OnClickListener {
    final FileExplorerFragment fragment;

    BackupActionClickListener(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.copySelected();
    }
}
