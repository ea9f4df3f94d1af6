/*
 * Int constants in which two names share 0, so a check against either one matches a new
 * TransferState; RUNNING is 1 and DONE is 2.
 */
package com.beltevia.mlwg3.fileops;

/**
 * Where a TransferState stands (its status field). A queued item is pending from the start.
 */
public final class TransferStatus {
    public static final int INITIAL = 0;
    public static final int PENDING = INITIAL;
    public static final int RUNNING = 1;
    public static final int DONE = 2;

    private TransferStatus() {
    }
}
