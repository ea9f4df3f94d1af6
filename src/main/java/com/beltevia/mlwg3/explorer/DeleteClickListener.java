/*
 * Forwards any click to deleteSelected on the explorer fragment given at construction; the view is
 * not used.
 */
package com.beltevia.mlwg3.explorer;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final FileExplorerFragment fragment;

    DeleteClickListener(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.deleteSelected();
    }
}
