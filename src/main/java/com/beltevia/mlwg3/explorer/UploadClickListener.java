/*
 * Forwards any click to copySelected on the explorer fragment given at construction; the view is
 * not used.
 */
package com.beltevia.mlwg3.explorer;

import android.view.View;

class UploadClickListener implements View.OnClickListener {
    final FileExplorerFragment fragment;

    UploadClickListener(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.copySelected();
    }
}
