/*
 * Shows the photo at photoUri and lets the user log in to Facebook and share it. The login button
 * either logs in through LoginManager or logs out, and loggedIn decides the button text and
 * whether posting is allowed. Login and share results come back through onActivityResult into
 * callbackManager, which hands them to FacebookLoginCallback and ShareCallback. onCreateView must
 * run before onActivityResult because onCreateView creates callbackManager.
 */
package com.beltevia.mlwg3.sns;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.dialog.MessageDialog;
import com.beltevia.mlwg3.view.BaseFragment;

import java.util.Arrays;
import java.util.List;

public class FacebookFragment extends BaseFragment {
    /**
     * 图片地址
     */
    public Uri photoUri;
    /**
     * 是否登录
     */
    boolean loggedIn;
    /**
     * 登录按钮
     */
    public Button loginButton;
    /**
     * 分享按钮
     */
    public Button postButton;
    //Facebook回调管理类
    CallbackManager callbackManager;
    //Facebook登录管理类
    LoginManager loginManager;

    public FacebookFragment() {
        loggedIn = false;
        setTag("FacebookFragment");
    }

    @Override
    public final void initViews() {
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // Forwarding here is how login and share outcomes reach the callbacks registered on
        // callbackManager.
        callbackManager.onActivityResult(req, res, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cached view is returned as it is, so the listeners, callbackManager and the login
        // callback are set up once per fragment instance.
        if (contentView != null) return contentView;
        contentView = inflater.inflate(R.layout.view_facebook, null);
        contentView.findViewById(R.id.nav_back).setOnClickListener(new FacebookNavBackListener(this));
        ImageView imageView = (ImageView) contentView.findViewById(R.id.iv_image);
        if (photoUri != null) {
            imageView.setImageURI(photoUri);
        }
        loginButton = (Button) contentView.findViewById(R.id.button_login);
        postButton = (Button) contentView.findViewById(R.id.button_post);
        postButton.setOnClickListener(new FacebookPostClickListener(this));
        loginButton.setOnClickListener(new FacebookLoginClickListener(this));
        // Sets the first button state from loggedIn, which starts false, so posting begins
        // disabled.
        updateButtons();
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, new FacebookLoginCallback(this));
        return contentView;
    }

    /**
     * 更新按钮状态
     */
    final void updateButtons() {
        // 已经登录, 按钮显示已经登录，发送可用
        if (loggedIn) {
            loginButton.setText(R.string.logout);
            postButton.setEnabled(true);
        } else {
            // 需要登录
            loginButton.setText(R.string.login);
            postButton.setEnabled(false);
        }
        // Both branches end with the login button enabled again, undoing the disable that
        // toggleLogin applies while a login is in progress.
        loginButton.setEnabled(true);
    }


    /**
     * 登录按钮事件
     */
    static void toggleLogin(FacebookFragment fragment) {
        if (fragment.loggedIn) {
            fragment.loginManager.logOut();
            // logOut reports to no callback, so the screen is set back to logged out here.
            fragment.loggedIn = false;
            fragment.updateButtons();
        } else {
            // 需要登录
            fragment.loginButton.setEnabled(false);
            // The login button disabled above stays disabled until FacebookLoginCallback calls
            // updateButtons for success, cancel or error.
            List<String> permissions = Arrays.asList("publish_actions");
            // Requests only the publish_actions permission, and the result comes back to this
            // fragment.
            fragment.loginManager.logInWithPublishPermissions(fragment, permissions);
        }
    }

    /**
     * 发布图片到Facebook
     */
    static void sharePhoto(FacebookFragment fragment) {
        // Does nothing when not logged in; when logged in, photoUri must be set and its path must
        // name a readable image file.
        if (fragment.loggedIn) {
            // 转为Bitmap
            Bitmap img = BitmapFactory.decodeFile(fragment.photoUri.getPath());
            SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(img).build();
            SharePhotoContent photoContent = new SharePhotoContent.Builder().addPhoto(sharePhoto)
                    .build();
            // The dialog is tied to this fragment so its result arrives through onActivityResult.
            ShareDialog shareDialog = new ShareDialog(fragment);
            // 出错显示对话框
            shareDialog.setShouldFailOnDataError(true);
            // Facebook分享回调
            shareDialog.registerCallback(fragment.callbackManager,
                    new ShareCallback(fragment));
            shareDialog.show(photoContent);
        }
    }

    /**
     * 显示错误信息对话框
     */
    static void showError(FacebookFragment fragment, String message) {
        // Creates the dialog with a null second argument and shows it through the fragment's
        // FragmentManager.
        MessageDialog messageDialog = MessageDialog.createError(message, null);
        messageDialog.show(fragment.getFragmentManager(), "MessageDialog");
    }
}
