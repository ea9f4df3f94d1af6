/*
 * Opens the tweet composer on each post button tap; postButton is enabled only while logged in.
 */
package com.beltevia.mlwg3.sns;

import android.view.View;

/**
 * 发布按钮点击事件
 */
final class TwitterPostClickListener implements View.OnClickListener {
    final TwitterFragment fragment;

    TwitterPostClickListener(TwitterFragment twitterFragment) {
        fragment = twitterFragment;
    }

    @Override
    public final void onClick(View v) {
        TwitterFragment.composeTweet(fragment);
    }
}
