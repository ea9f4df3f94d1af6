/*
 * Stand-in for com.facebook.FacebookCallback of the Facebook SDK (a sign-in service, not
 * available): the callback type the app implements.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
