/*
 * Adapter from the grid's drag callbacks to FileExplorerFragment's static search-section helpers.
 * Dragging up hides the search section, and pulling down shows it.
 */
package com.beltevia.mlwg3.explorer;

/**
 * Relays SwipeGridView drags to the fragment: onDragUp for an upward drag, onPullDown
 * for a pull down at the top.
 */
final class FileExplorerDragListener implements GridDragListener {
    final FileExplorerFragment fragment;

    FileExplorerDragListener(final FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDragUp() {
        FileExplorerFragment.hideSearchSection(this.fragment);
    }

    @Override
    public final void onPullDown() {
        FileExplorerFragment.showSearchSection(this.fragment);
    }
}
