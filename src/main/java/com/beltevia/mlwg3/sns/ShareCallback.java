/*
 * Reports a failed Facebook share in an error dialog with the exception's localized message;
 * cancel and success change nothing, so the screen stays as it was.
 */
package com.beltevia.mlwg3.sns;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

/**
 * Facebook分享回调
 */
final class ShareCallback implements FacebookCallback<Sharer.Result> {
    final FacebookFragment fragment;

    ShareCallback(FacebookFragment facebookFragment) {
        fragment = facebookFragment;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onError(FacebookException e) {
        FacebookFragment.showError(fragment, e.getLocalizedMessage());
    }

    @Override
    public final void onSuccess(Sharer.Result result) {
    }
}
