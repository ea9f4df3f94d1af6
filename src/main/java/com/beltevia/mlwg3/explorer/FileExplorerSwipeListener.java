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
        FileExplorerFragment.access$3100(this.fragment);
    }

    @Override
    public final void onSelectionEnd() {
        FileExplorerFragment.access$3500(this.fragment);
    }
}
