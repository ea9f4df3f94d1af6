/*
 * Shows the photo at photoUri and lets the user log in to Twitter and post the photo with a tweet.
 * The plain login button starts a login by clicking the TwitterLoginButton, and results come back
 * through onActivityResult into that button and on to TwitterLoginCallback. Login state is read
 * from isLoggedIn and shown on the buttons each time the fragment resumes.
 */
package com.beltevia.mlwg3.sns;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.view.BaseFragment;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

public class TwitterFragment extends BaseFragment {
    /**
     * 登录按钮
     */
    Button loginButton;
    private Button postButton;
    /**
     * 图片地址
     */
    public Uri photoUri;
    /**
     * Twitter登录按钮
     */
    TwitterLoginButton twitterLoginButton;

    public TwitterFragment() {
        setTag("TwitterFragment");
    }

    @Override
    public final void initViews() {
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // The TwitterLoginButton needs this forwarding to complete a login and call
        // TwitterLoginCallback.
        twitterLoginButton.onActivityResult(req, res, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning the cached view means the listeners and the Fabric setup run once per fragment
        // instance.
        if (contentView != null) return contentView;
        contentView = inflater.inflate(R.layout.view_twitter, null);
        contentView.findViewById(R.id.nav_back).setOnClickListener(new TwitterNavBackListener(this));
        ImageView imageView = (ImageView) contentView.findViewById(R.id.iv_image);
        if (photoUri != null) {
            imageView.setImageURI(photoUri);
        }
        loginButton = (Button) contentView.findViewById(R.id.button_login);
        twitterLoginButton = (TwitterLoginButton) contentView.findViewById(R
                .id.twitter_button_login);
        postButton = (Button) contentView.findViewById(R.id.button_post);
        postButton.setOnClickListener(new TwitterPostClickListener(this));
        twitterLoginButton.setCallback(new TwitterLoginCallback(this));
        loginButton.setOnClickListener(new TwitterLoginClickListener(this));
        Fabric.with(getActivity(), new TweetComposer());
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs after onCreateView, so loginButton and postButton are already set; it is also
        // where a new login first changes the button text.
        updateLoginButton(isLoggedIn());
    }

    /**
     * 更新登录按钮文字和状态（登录/退出）
     */
    private void updateLoginButton(boolean hasLoggedIn) {
        if (hasLoggedIn) {
            // The text is uppercased in the default locale, and posting is allowed only while
            // logged in.
            loginButton.setText(BackupSettings.getString(R.string.logout).toUpperCase());
            postButton.setEnabled(true);
        } else {
            loginButton.setText(BackupSettings.getString(R.string.login).toUpperCase());
            postButton.setEnabled(false);
        }
    }

    /**
     * 初始化发布Tweet
     */
    static void composeTweet(TwitterFragment fragment) {
        // The tweet gets fixed text from share_photo_on_twitter and photoUri as its image, and
        // show opens the composer for the user to finish.
        new TweetComposer.Builder(fragment.getContext())
                .text(BackupSettings.getString(R.string.share_photo_on_twitter))
                .image(fragment.photoUri)
                .show();
    }

    /**
     * Twitter是否已经登录
     */
    static boolean isLoggedIn() {
        // Counts as logged in when Twitter.c().a() returns a non-null value.
        return Twitter.c().a() != null;
    }

    /**
     * 按钮登录/退出事件
     */
    static void toggleLogin(TwitterFragment fragment) {
        if (isLoggedIn()) {
            // After Twitter.b() the buttons are set to the logged-out state directly, without
            // waiting for onResume.
            Twitter.b();
            fragment.updateLoginButton(false);
        } else {
            // The button stays disabled until TwitterLoginCallback reports success or failure and
            // enables it again.
            fragment.loginButton.setEnabled(false);
            // 手动触发登录过程
            fragment.twitterLoginButton.performClick();
        }
    }
}
