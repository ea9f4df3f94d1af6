/*
 * Leaves the Twitter screen by calling the fragment's goBack when the back control is tapped.
 */
package com.beltevia.mlwg3.sns;

import android.view.View;

/**
 * 返回按钮点击事件
 */
final class TwitterNavBackListener implements View.OnClickListener {
    final TwitterFragment fragment;

    TwitterNavBackListener(TwitterFragment twitterFragment) {
        fragment = twitterFragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.goBack();
    }
}
