/*
 * Ends a Twitter login started from toggleLogin by enabling the login button again in both
 * outcomes. Success then opens the tweet composer at once; failure does nothing more.
 */
package com.beltevia.mlwg3.sns;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Twitter回调
 */
final class TwitterLoginCallback extends Callback<TwitterSession> {
    final TwitterFragment fragment;

    TwitterLoginCallback(TwitterFragment twitterFragment) {
        fragment = twitterFragment;
    }

    // Twitter登录失败
    @Override
    public final void failure(TwitterException exception) {
        fragment.loginButton.setEnabled(true);
    }

    // Twitter登录成功 自动跳到发推页面
    @Override
    public final void success(Result<TwitterSession> result) {
        fragment.loginButton.setEnabled(true);
        TwitterFragment.composeTweet(fragment);
    }
}
