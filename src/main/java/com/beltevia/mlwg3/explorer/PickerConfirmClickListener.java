/*
 * Click adapter that keeps one FileExplorerFragment and calls the static confirmPicker with it on
 * each click, so confirming always goes through that fragment.
 */
package com.beltevia.mlwg3.explorer;

import android.view.View;

/**
 * Hands the picked folder to the fragment's pending action. The clicked view is ignored.
 */
class PickerConfirmClickListener implements View.OnClickListener {
    final FileExplorerFragment fragment;

    PickerConfirmClickListener(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FileExplorerFragment.confirmPicker(this.fragment);
    }
}
