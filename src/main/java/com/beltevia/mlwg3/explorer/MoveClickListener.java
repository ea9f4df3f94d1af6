/*
 * Forwards any click to moveSelected on the explorer fragment given at construction; the view is
 * not used.
 */
package com.beltevia.mlwg3.explorer;

import android.view.View;

class MoveClickListener implements View.OnClickListener {
    final FileExplorerFragment fragment;

    MoveClickListener(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.moveSelected();
    }
}
