/*
 * Sends login button taps to TwitterFragment.toggleLogin, which logs in or out depending on
 * isLoggedIn.
 */
package com.beltevia.mlwg3.sns;

import android.view.View;

/**
 * 登录按钮点击事件
 */
final class TwitterLoginClickListener implements View.OnClickListener {
    final TwitterFragment fragment;

    TwitterLoginClickListener(TwitterFragment twitterFragment) {
        fragment = twitterFragment;
    }

    @Override
    public final void onClick(View v) {
        TwitterFragment.toggleLogin(fragment);
    }
}
