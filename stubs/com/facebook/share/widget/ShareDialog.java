/*
 * Stand-in for com.facebook.share.widget.ShareDialog of the Facebook SDK (a sign-in service, not
 * available): only the members the app calls. show() checks the content as the SDK does when told
 * to fail on data errors (each picture needs a bitmap), keeps the post in lastShared (readable by
 * tests) and logs it, then answers through the fragment's onActivityResult and the registered
 * callback with a local post id. Nothing goes to a network.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.UUID;

public class ShareDialog {
    /** The SDK's share request code. */
    static final int REQUEST_SHARE = 64207;
    /** The last content posted through a stand-in dialog. */
    public static volatile SharePhotoContent lastShared;

    private final Fragment fragment;
    private boolean shouldFailOnDataError;

    public ShareDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setShouldFailOnDataError(boolean shouldFailOnDataError) {
        this.shouldFailOnDataError = shouldFailOnDataError;
    }

    /**
     * A manager not made by Factory.create fails the cast with ClassCastException, where the SDK
     * throws FacebookException for a manager of the wrong type.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Registry) callbackManager).register(REQUEST_SHARE, new CallbackManager.Receiver() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (data.getStringExtra("error") != null) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra("postId")));
                }
            }
        });
    }

    public void show(SharePhotoContent content) {
        final Intent data = new Intent();
        String error = null;
        for (SharePhoto photo : content.getPhotos()) {
            if (photo.getBitmap() == null) error = "Cannot share a null Bitmap";
        }
        // Only an empty photo list is refused here, where the SDK's validator also rejects content
        // with more than six photos.
        if (content.getPhotos().isEmpty()) error = "Must specify at least one Photo in SharePhotoContent.";
        if (error != null && shouldFailOnDataError) {
            data.putExtra("error", error);
        } else {
            lastShared = content;
            String postId = UUID.randomUUID().toString();
            data.putExtra("postId", postId);
            Log.i("FacebookStandIn", "posted " + content.getPhotos().size() + " photo(s) as " + postId);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.onActivityResult(REQUEST_SHARE, Activity.RESULT_OK, data);
            }
        });
    }
}
