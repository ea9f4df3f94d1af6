package com.beltevia.mlwg3.explorer;

import android.view.View;

import com.beltevia.mlwg3.R;

class SearchFocusListener implements View.OnFocusChangeListener {
    final FileExplorerFragment fragment;

    SearchFocusListener(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Search mode starts only from plain browsing with the box enabled. The clear button
        // disables the box so its reset cannot re-enter search.
        if (hasFocus && !this.fragment.isSearchMode() && this.fragment.searchText.isEnabled()) {
            // mark search as active
            this.fragment.fileType |= 65536;
            // Hides the filter bar and drops old results before the list redraws.
            this.fragment.filterBar.setVisibility(View.GONE);
            this.fragment.searchResults.clear();
            this.fragment.searchButton.setImageResource(R.drawable.b_3_close);
            this.fragment.adapter.notifyDataSetChanged();
        }
    }
}
