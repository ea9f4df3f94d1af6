/*
 * Leaves search mode when the search button is pressed: the box is emptied, the search icon
 * restored and the search bit removed from fileType. The filter bar returns if flag 8 is set, then
 * startSearch runs and the list redraws.
 */
package com.beltevia.mlwg3.explorer;

import android.text.TextUtils;
import android.view.View;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.FileUtils;

class SearchClearClickListener implements View.OnClickListener {
    final FileExplorerFragment fragment;

    SearchClearClickListener(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String key = this.fragment.searchText.getText().toString();
        // The box stays disabled through the reset and is enabled again only at the end.
        this.fragment.searchText.setEnabled(false);
        if (!TextUtils.isEmpty(key)) {
            this.fragment.searchText.setText("");
        }
        this.fragment.searchButton.setImageResource(R.drawable.b_3_search_use);
        // leave search mode
        this.fragment.fileType &= -65537;
        // The mask -65537 keeps every bit except 65536, so only the search bit was removed before
        // flag 8 is tested.
        if (FileUtils.hasFlag(this.fragment.fileType, 8)) {
            this.fragment.filterBar.setVisibility(View.VISIBLE);
        }
        FileExplorerFragment.startSearch(this.fragment);
        this.fragment.adapter.notifyDataSetChanged();
        this.fragment.searchText.setEnabled(true);
    }
}
