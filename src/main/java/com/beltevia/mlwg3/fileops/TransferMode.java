/*
 * Plain int constants; INITIAL (0) is what a new TransferState's mode holds until COPY or MOVE is
 * set.
 */
package com.beltevia.mlwg3.fileops;

/**
 * What a TransferState does with its sources (its mode field).
 */
public final class TransferMode {
    public static final int INITIAL = 0;
    public static final int COPY = 1;
    public static final int MOVE = 2;

    private TransferMode() {
    }
}
