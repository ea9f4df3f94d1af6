/*
 * Stand-in for com.twitter.sdk.android.tweetcomposer.TweetComposer of Twitter Kit (a sign-in
 * service, not available): only the members the app calls.
 * show() opens no app or web page: the composed tweet (text and image) is kept in lastComposed,
 * readable by tests, and logged. Nothing goes to a network.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class TweetComposer extends Kit {
    /** The last tweet shown in the composer. */
    public static volatile Builder lastComposed;

    public TweetComposer() {
    }

    public static class Builder {
        public final Context context;
        public String text;
        public Uri image;

        public Builder(Context context) {
            if (context == null) throw new IllegalArgumentException("Context must not be null.");
            this.context = context;
        }

        public Builder text(String text) {
            // Accepts null and a second call; Twitter Kit's builder rejects both.
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public void show() {
            lastComposed = this;
            Log.i("TwitterStandIn", "composer: \"" + text + "\" with " + image);
        }
    }
}
