/*
 * Back button handler that keeps the fragment passed at construction and leaves the page through
 * it on each click.
 */
package com.beltevia.mlwg3.sns;

import android.view.View;

/**
 * 返回按钮点击事件
 */
final class FacebookNavBackListener implements View.OnClickListener {
    final FacebookFragment fragment;

    FacebookNavBackListener(FacebookFragment facebookFragment) {
        fragment = facebookFragment;
    }

    @Override
    public final void onClick(View v) {
        // Leaves the Facebook screen through the fragment's own goBack.
        fragment.goBack();
    }
}
