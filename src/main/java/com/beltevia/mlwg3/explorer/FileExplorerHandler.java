/*
 * Handler that acts only on message 256, re-applying the fragment's current selectionMode through
 * setSelectionMode; the no-argument constructor binds it to the creating thread's Looper.
 */
package com.beltevia.mlwg3.explorer;

import android.os.Handler;
import android.os.Message;

class FileExplorerHandler extends Handler {
    final FileExplorerFragment fragment;

    FileExplorerHandler(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 256) {
            this.fragment.setSelectionMode(this.fragment.selectionMode);
        }
    }
}
