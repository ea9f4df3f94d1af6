/*
 * Stand-in for com.twitter.sdk.android.core.TwitterSession of Twitter Kit (a sign-in service, not
 * available): a local session (user name and token).
 */
package com.twitter.sdk.android.core;

public class TwitterSession {
    public final String userName;
    public final String token;

    public TwitterSession(String userName, String token) {
        this.userName = userName;
        this.token = token;
    }
}
