/*
 * Routes item taps to the fragment's static onItemClicked, passing only the adapter position; the
 * parent, row view and row id are dropped.
 */
package com.beltevia.mlwg3.explorer;

import android.view.View;
import android.widget.AdapterView;

class FileItemClickListener implements AdapterView.OnItemClickListener {
    final FileExplorerFragment fragment;

    FileItemClickListener(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileExplorerFragment.onItemClicked(this.fragment, position);
    }
}
