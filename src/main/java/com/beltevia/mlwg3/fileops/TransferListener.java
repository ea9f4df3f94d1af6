package com.beltevia.mlwg3.fileops;

/**
 * Receives each TransferState2 through onEntry and a completion signal through onFinished.
 */
public interface TransferListener {
    void onEntry(TransferState2 state);
    void onFinished();
}
