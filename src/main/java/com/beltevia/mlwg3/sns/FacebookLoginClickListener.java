/*
 * Sends login button taps to FacebookFragment.toggleLogin, which logs in or out depending on
 * loggedIn.
 */
package com.beltevia.mlwg3.sns;

import android.view.View;

/**
 * 登录按钮点击事件
 */
final class FacebookLoginClickListener implements View.OnClickListener {
    final FacebookFragment fragment;

    FacebookLoginClickListener(FacebookFragment facebookFragment) {
        fragment = facebookFragment;
    }

    @Override
    public final void onClick(View v) {
        FacebookFragment.toggleLogin(fragment);
    }
}
