/*
 * Records each Facebook login outcome in the fragment's loggedIn flag and calls updateButtons,
 * which also enables the login button again after toggleLogin disabled it. An error also shows a
 * dialog with the exception's localized message.
 */
package com.beltevia.mlwg3.sns;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/**
 * Facebook登录回调
 */
final class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    final FacebookFragment fragment;

    FacebookLoginCallback(FacebookFragment facebookFragment) {
        fragment = facebookFragment;
    }

    // 登录取消
    @Override
    public final void onCancel() {
        fragment.loggedIn = false;
        fragment.updateButtons();
    }

    // 登录错误
    @Override
    public final void onError(FacebookException e) {
        fragment.loggedIn = false;
        fragment.updateButtons();
        FacebookFragment.showError(fragment, e.getLocalizedMessage());
    }

    // 登录成功
    @Override
    public final void onSuccess(LoginResult result) {
        fragment.loggedIn = true;
        fragment.updateButtons();
    }
}
