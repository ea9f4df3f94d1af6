package com.beltevia.mlwg3.fileops;

/**
 * Receives each TransferState through onEntry and a completion signal through onFinished.
 */
public interface TransferListener {
    void onEntry(TransferState state);
    void onFinished();
}
