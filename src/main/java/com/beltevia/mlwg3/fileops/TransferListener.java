package com.beltevia.mlwg3.fileops;

/**
 * Receives each TransferState through onEntry and each change of the queue (an item starts, or
 * the queue empties) through onListChanged.
 */
public interface TransferListener {
    void onEntry(TransferState state);
    void onListChanged();
}
