/*
 * Rebuilds the fragment's mediaItems when the media filter changes: all loads every audio entry
 * from the MediaLibrary singleton, otherwise each playlist Uri is looked up.
 */
package com.beltevia.mlwg3.explorer;

import android.net.Uri;

import java.util.Collections;

import com.beltevia.video.media.MediaLibrary;
import com.beltevia.mlwg3.view.FilterListener;

class MediaLoadListener implements FilterListener {
    final FileExplorerFragment fragment;

    MediaLoadListener(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFilterChanged(boolean all) {
        // Cleared first so repeated filter changes never add the same items twice.
        this.fragment.mediaItems.clear();
        if (all) {
            this.fragment.mediaItems.addAll(MediaLibrary.getInstance().getAudioList());
        } else {
            for (Uri uri : MediaLibrary.getInstance().getPlaylist()) {
                this.fragment.mediaItems.add(MediaLibrary.getInstance().getEntry(uri));
            }
        }
        // Sorted before the adapter is told to redraw, so the list appears already ordered.
        Collections.sort(this.fragment.mediaItems);
        this.fragment.adapter.notifyDataSetChanged();
    }
}
