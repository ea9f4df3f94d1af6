/*
 * Forwards any click to copySelected, as the copy, backup and upload listeners do; the view is not
 * used.
 */
package com.beltevia.mlwg3.explorer;

import android.view.View;

class DownloadClickListener implements View.OnClickListener {
    final FileExplorerFragment fragment;

    DownloadClickListener(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.copySelected();
    }
}
