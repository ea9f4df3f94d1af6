/*
 * Forwards any click on its view to goBack on the explorer fragment it was built with.
 */
package com.beltevia.mlwg3.explorer;

import android.view.View;

class BackButtonClickListener implements View.OnClickListener {
    final FileExplorerFragment fragment;

    BackButtonClickListener(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.goBack();
    }
}
