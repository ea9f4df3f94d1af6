/*
 * Stand-in for com.twitter.sdk.android.core.SessionManager of Twitter Kit (a sign-in service, not
 * available): holds the active session; a() = getActiveSession().
 */
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private volatile T active;

    /** getActiveSession() */
    public T a() {
        return active;
    }

    public void set(T session) {
        // Kept only in memory; Twitter Kit's session manager also persists sessions.
        active = session;
    }
}
