package com.beltevia.mlwg3.explorer;

/**
 * Notified when selection mode begins and when it ends.
 */
public interface ExplorerSelectionCallback {
    void onSelectionEnd();

    void onSelectionStart();
}
