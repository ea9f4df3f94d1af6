/*
 * Starts a search from the search box's keyboard action and hides the keyboard. It returns true so
 * the action counts as handled; any other action returns false.
 */
package com.beltevia.mlwg3.explorer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final FileExplorerFragment fragment;

    SearchEditorActionListener(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Keyboard actions arrive without an event: only SEARCH or DONE count. Key events need
        // IME_NULL with Enter.
        if (event == null) {
            if (!(actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE)) {
                // Returning false lets the TextView apply its default handling for this action.
                return false;
            }
        } else if (actionId != EditorInfo.IME_NULL || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        FileExplorerFragment.startSearch(this.fragment);
        this.fragment.hideKeyboard();
        return true;
    }
}
