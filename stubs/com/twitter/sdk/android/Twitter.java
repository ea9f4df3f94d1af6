/*
 * Stand-in for com.twitter.sdk.android.Twitter of Twitter Kit (a sign-in service, not available),
 * with the short names the app was built against: c() = getSessionManager(), b() = logOut().
 * Sessions are local (see TwitterLoginButton); nothing goes to a network.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterSession;

public class Twitter {
    private static final SessionManager<TwitterSession> sessions = new SessionManager<TwitterSession>();

    /** getSessionManager() */
    public static SessionManager<TwitterSession> c() {
        return sessions;
    }

    /** logOut(): forgets the active session. */
    public static void b() {
        sessions.set(null);
    }
}
