/*
 * Orders explorer list items by the items' own comparison: FileEntry pairs use compareEntries,
 * MediaItem pairs use compareWith, and any other pair compares as equal.
 */
package com.beltevia.mlwg3.explorer;

import java.util.Comparator;

import com.beltevia.mlwg3.files.FileEntry;
import com.beltevia.video.media.MediaItem;

class FileComparator implements Comparator<Object> {
    final FileExplorerFragment fragment;

    FileComparator(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        if (lhs instanceof FileEntry) {
            // Both sides must share the left side's type, because the right operand is cast to it.
            return ((FileEntry) lhs).compareEntries((FileEntry) rhs);
        }
        return lhs instanceof MediaItem ? ((MediaItem) lhs).compareWith((MediaItem) rhs) : 0;
    }
}
