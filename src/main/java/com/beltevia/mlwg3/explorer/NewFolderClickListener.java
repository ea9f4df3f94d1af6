/*
 * Click adapter that keeps the FileExplorerFragment given at construction and passes it to the
 * static showNewFolderDialog on each click.
 */
package com.beltevia.mlwg3.explorer;

import android.view.View;

/**
 * Opens the new-folder dialog for the fragment's folder. The clicked view is ignored.
 */
class NewFolderClickListener implements View.OnClickListener {
    final FileExplorerFragment fragment;

    NewFolderClickListener(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FileExplorerFragment.showNewFolderDialog(this.fragment);
    }
}
