package com.beltevia.mlwg3.explorer;

/**
 * Relays SwipeGridView drags to the fragment: onSelectionStart for an upward drag, onSelectionEnd
 * for a pull down at the top.
 */
final class FileExplorerSwipeListener implements ExplorerSelectionCallback {
    final FileExplorerFragment fragment;

    FileExplorerSwipeListener(final FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSelectionStart() {
        FileExplorerFragment.hideSearchSection(this.fragment);
    }

    @Override
    public final void onSelectionEnd() {
        FileExplorerFragment.showSearchSection(this.fragment);
    }
}
