/*
 * Stand-in for com.twitter.sdk.android.core.identity.TwitterLoginButton of Twitter Kit (a sign-in
 * service, not available): only the members the app calls. A click stands for the Twitter sign-in
 * screen: it makes a local session (user "local", a random token) and returns it, as that screen
 * would, to the activity's onActivityResult (request code 140) on the main thread; the app hands
 * the result on to onActivityResult here, which stores the session and calls the callback.
 * Nothing goes to a network.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.lang.reflect.Method;
import java.util.UUID;

public class TwitterLoginButton extends Button {
    /** Twitter Kit's default auth request code. */
    static final int REQUEST_AUTH = 140;
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        this(context, null);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    private void signIn() {
        Context c = getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        final Activity activity = (Activity) c;
        final Intent data = new Intent();
        data.putExtra("user", "local");
        // The token is a random UUID string, not an OAuth token.
        data.putExtra("token", UUID.randomUUID().toString());
        Log.i("TwitterStandIn", "sign-in answered with a local session");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Activity.onActivityResult is protected: the platform calls it when a screen
                    // started for a result returns; the stand-in plays that part.
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_AUTH, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a callback the result is dropped silently here; Twitter Kit instead throws on
        // the click when no callback was set.
        if (requestCode != REQUEST_AUTH || callback == null) return;
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("token") != null) {
            TwitterSession session = new TwitterSession(data.getStringExtra("user"), data.getStringExtra("token"));
            Twitter.c().set(session);
            callback.success(new Result<TwitterSession>(session));
        } else {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        }
    }
}
