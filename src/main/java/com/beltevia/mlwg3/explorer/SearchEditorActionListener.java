package com.beltevia.mlwg3.explorer;

import android.view.KeyEvent;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final FileExplorerFragment fragment;

    SearchEditorActionListener(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Keyboard actions arrive without an event: only SEARCH (3) or DONE (6) count. Key events
        // need IME_NULL (0) with Enter (66).
        if (event == null) {
            if (!(actionId == 3 || actionId == 6)) {
                return false;
            }
        } else if (actionId != 0 || event.getKeyCode() != 66) {
            return false;
        }
        FileExplorerFragment.startSearch(this.fragment);
        this.fragment.hideKeyboard();
        return true;
    }
}
