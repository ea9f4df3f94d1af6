/*
 * Drives the app's share flow end to end under Robolectric. Setup writes a fresh 4×3 PNG into the
 * directory named by the drive.share system property and builds the cifs uri of that same file.
 * Each test then picks a network in the share dialog through share(row) and works the login and
 * post buttons of the page that opens. ShareDialog.lastShared and TweetComposer.lastComposed are
 * static fields read after a post, so setup clears them before every test and the assertions see
 * only that test's result.
 */
package com.beltevia.mlwg3.sns;

import static com.beltevia.mlwg3.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.beltevia.mlwg3.MainActivity;
import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.ShadowUriImageSource;
import com.beltevia.mlwg3.fileops.FileActionManager;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Sharing a picture on the drive to Facebook and Twitter through the app's share dialog;
 * the two sign-in services are the stand-ins in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUriImageSource.class)
public class SocialShareTest {
    private MainActivity activity;
    private Uri picture;

    @Before
    public void startApp() throws Exception {
        activity = launch();
        // The nanoTime in the name keeps each test's file apart from any file an earlier test left
        // in the same directory.
        String name = "p" + System.nanoTime() + ".png";
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png",
                new File(System.getProperty("drive.share"), name));
        // Uses the same file name as the PNG written above, so the app reaches that picture
        // through the drive path.
        picture = Uri.parse("cifs://127.0.0.2/USB_Storage/" + name);
        Twitter.b();
        // Both are cleared so that a value left by an earlier test cannot satisfy the assertions
        // below.
        ShareDialog.lastShared = null;
        TweetComposer.lastComposed = null;
    }

    // Facebook: log in, post the picture, log out.
    @Test
    public void sharesPictureToFacebook() throws Exception {
        share(2);
        waitFor(() -> top(activity) instanceof FacebookFragment);
        View page = top(activity).getView();
        Button login = (Button) page.findViewById(R.id.button_login);
        Button post = (Button) page.findViewById(R.id.button_post);
        // A width of 4 matches the PNG from setup, so the page shows the picture being shared.
        assertEquals(4, ((ImageView) page.findViewById(R.id.iv_image)).getDrawable().getIntrinsicWidth());
        assertEquals(activity.getString(R.string.login), login.getText().toString());
        // Posting stays disabled until a login.
        assertFalse(post.isEnabled());

        // The same button toggles: after a login its text reads logout and posting is enabled.
        click(login);
        assertEquals(activity.getString(R.string.logout), login.getText().toString());
        assertTrue(post.isEnabled());
        click(post);
        // The post hands exactly one photo to ShareDialog, decoded at the picture's 4-pixel width,
        // and no fragment tagged MessageDialog is left open afterwards.
        assertEquals(1, ShareDialog.lastShared.getPhotos().size());
        assertEquals(4, ShareDialog.lastShared.getPhotos().get(0).getBitmap().getWidth());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MessageDialog"));

        // A second click logs out and puts the button and the post state back as they were at the
        // start.
        click(login);
        assertEquals(activity.getString(R.string.login), login.getText().toString());
        assertFalse(post.isEnabled());
    }

    // Twitter: log in (the result comes back through MainActivity to the page), and the composer opens
    // with the text and the picture; the same button logs out again.
    @Test
    public void sharesPictureToTwitter() throws Exception {
        share(3);
        waitFor(() -> top(activity) instanceof TwitterFragment);
        TwitterFragment page = (TwitterFragment) top(activity);
        Button login = (Button) page.getView().findViewById(R.id.button_login);
        // The Twitter page shows the login label upper-cased, unlike the Facebook page.
        assertEquals(activity.getString(R.string.login).toUpperCase(), login.getText().toString());
        assertFalse(page.getView().findViewById(R.id.button_post).isEnabled());

        // No post click is needed here: after the login, TweetComposer.lastComposed already holds
        // the composer's image and text.
        click(login);
        assertNotNull(Twitter.c().a());
        assertTrue(login.isEnabled());
        assertEquals(page.photoUri, TweetComposer.lastComposed.image);
        // The page's own photoUri keeps the picture's file name, and only that last segment is
        // checked against the drive uri.
        assertEquals(picture.getLastPathSegment(), page.photoUri.getLastPathSegment());
        assertEquals(activity.getString(R.string.share_photo_on_twitter), TweetComposer.lastComposed.text);

        // A second click logs out and restores the upper-cased login label.
        click(login);
        assertNull(Twitter.c().a());
        assertEquals(activity.getString(R.string.login).toUpperCase(), login.getText().toString());
    }

    /** The share dialog of the picture, option row (2 Facebook, 3 Twitter), OK. */
    private void share(int row) {
        // The dialog is shown over the activity's current top fragment.
        FileActionManager.getInstance().showShareDialog(picture, top(activity));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ShareDialog") != null);
        // Seeing the tag is not enough, so idle lets the dialog build its view before the view is
        // searched.
        idle();
        View dialog = ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ShareDialog")).getView();
        ListView list = (ListView) dialog.findViewById(R.id.dlg_list);
        // performItemClick needs a row view, so getView builds one for the position, and the row
        // index also serves as the item id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        click(dialog.findViewById(R.id.dlg_ok));
    }
}
