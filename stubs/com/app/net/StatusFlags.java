/*
 * Stand-in for com.app.net.StatusFlags of the outside SMB library (not available): a small
 * replacement with only the member the app uses. SmbConnection.openFile(uri, flags, false) puts
 * the length in bytes of the file it opened into timestamp.
 */
package com.app.net;

public class StatusFlags {

    public long timestamp;

}
