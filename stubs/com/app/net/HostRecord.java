/*
 * Stand-in for com.app.net.HostRecord of the outside SMB library (not available): the credentials
 * that Gateway.accept fills in when a share refuses anonymous access; SmbConnection then logs on
 * with them (NTLM through jcifs).
 */
package com.app.net;

public class HostRecord {

    public String domain;
    public String user;
    public String password;

}
