/*
 * Click handler that calls goBack on its FileExplorerFragment, the same action as
 * BackButtonClickListener.
 */
package com.beltevia.mlwg3.explorer;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final FileExplorerFragment fragment;

    BackClickListener(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.goBack();
    }
}
