/*
 * Sends post button taps to FacebookFragment.sharePhoto, which does nothing unless the fragment is
 * logged in.
 */
package com.beltevia.mlwg3.sns;

import android.view.View;

/**
 * 发布按钮点击事件
 */
final class FacebookPostClickListener implements View.OnClickListener {
    final FacebookFragment fragment;

    FacebookPostClickListener(FacebookFragment facebookFragment) {
        fragment = facebookFragment;
    }

    @Override
    public final void onClick(View v) {
        FacebookFragment.sharePhoto(fragment);
    }
}
