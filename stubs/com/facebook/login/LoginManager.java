/*
 * Stand-in for com.facebook.login.LoginManager of the Facebook SDK (a sign-in service, not
 * available): only the members the app calls. A login makes a local session (a random token with
 * the asked permissions) and returns it, as the SDK's login screen would, through the fragment's
 * onActivityResult on the main thread; the app's CallbackManager then hands it to the registered
 * callback. Nothing goes to a network.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

public class LoginManager {
    /** The SDK's login request code. */
    static final int REQUEST_LOGIN = 64206;
    private static LoginManager instance;

    /** The session of the last login, null when logged out. */
    private LoginResult session;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    /**
     * A manager not made by Factory.create fails the cast with ClassCastException, where the SDK
     * throws FacebookException for a manager of the wrong type.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Registry) callbackManager).register(REQUEST_LOGIN, new CallbackManager.Receiver() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (data == null || data.getStringExtra("token") == null) {
                    callback.onError(new FacebookException("Login failed"));
                } else {
                    session = new LoginResult(data.getStringExtra("token"),
                            new HashSet<String>(data.getStringArrayListExtra("permissions")));
                    callback.onSuccess(session);
                }
            }
        });
    }

    /**
     * Any permissions are accepted here, where the SDK throws FacebookException when a read
     * permission is passed to a publish login.
     */
    public void logInWithPublishPermissions(final Fragment fragment, Collection<String> permissions) {
        final Intent data = new Intent();
        data.putExtra("token", UUID.randomUUID().toString());
        data.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        Log.i("FacebookStandIn", "login with " + permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.onActivityResult(REQUEST_LOGIN, Activity.RESULT_OK, data);
            }
        });
    }

    public void logOut() {
        Log.i("FacebookStandIn", "logout");
        session = null;
    }
}
