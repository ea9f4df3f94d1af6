/*
 * Stand-in for com.twitter.sdk.android.core.Result of Twitter Kit (a sign-in service, not
 * available).
 */
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    /**
     * Takes only the data; Twitter Kit's Result also takes and keeps the HTTP response.
     */
    public Result(T data) {
        this.data = data;
    }
}
