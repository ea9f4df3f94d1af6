/*
 * Stand-in for com.twitter.sdk.android.core.Callback of Twitter Kit (a sign-in service, not
 * available).
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
