/*
 * Stand-in for com.app.net.Gateway of the outside SMB library (not available): the callbacks the
 * app registers with SmbConnection.setGateway. query builds a file or folder entry (flags are the
 * SMB attributes), queryRange a share entry (total and free bytes), and accept supplies the
 * credentials for a share that refuses anonymous access (false = the user cancelled).
 */
package com.app.net;

import java.util.Date;

public interface Gateway {

    Object query(String name, int flags, long size, Date created, Date modified);

    Object queryRange(String name, long total, long free);

    boolean accept(HostRecord record);

}
