/*
 * Seeds music and video files in both the drive directory and the phone directory, starts the app
 * and checks what the library lists show. It then marks the drive song a favourite in the player
 * and checks that the filter bar narrows the music list to it. tearDown deletes both directory
 * trees so the seeded files never reach later tests.
 */
package com.beltevia.video.media;

import static com.beltevia.mlwg3.MediaTestSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.AdapterView;

import com.beltevia.mlwg3.MainActivity;
import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The footer's Music and Video lists hold the drive's and the phone's files; favourites filter music. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MediaLibraryJobTest {

    @After
    public void tearDown() {
        deleteTree(driveDir());
        deleteTree(phoneDir());
    }

    /**
     * Returns true at the first adapter row whose text contains the name, and false when no row
     * matches or the adapter is empty.
     */
    private static boolean shows(AdapterView<?> list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row(list, i).contains(name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listsShowDriveAndPhoneFilesAndFavouritesFilterMusic() throws Exception {
        put(driveDir(), "Music/mt_drive.mp3", new byte[64], HTTP + "Music/mt_drive.mp3", 90000);
        put(driveDir(), "Videos/mt_trip.mp4", new byte[64], null, 0);
        put(phoneDir(), "mt_phone.mp3", new byte[64], null, 0);
        put(phoneDir(), "mt_home.mp4", new byte[64], null, 0);
        MainActivity a = start();

        // Library 1 is the music list: it holds songs from both sources and no video.
        AdapterView<?> list = openLibrary(a, 1);
        assertTrue(shows(list, "mt_drive.mp3"));
        assertTrue(shows(list, "mt_phone.mp3"));
        assertFalse(shows(list, "mt_trip.mp4"));

        // the drive's song becomes a favourite in the player, which is then closed
        assertTrue(tapRow(list, "mt_drive.mp3"));
        // The player is looked up by its tag, which is the md5 of "MusicFragment" rather than the
        // plain name.
        ViewGroup player = (ViewGroup) a.getSupportFragmentManager()
                .findFragmentByTag(FileUtils.md5("MusicFragment")).getView();
        withImage(player, R.drawable.b_6_favorites).performClick();
        // The idle after each tap lets the player's work finish before the next step.
        idle(3000);
        withImage(player, R.drawable.b_4_photo_close).performClick();
        idle(600);

        // the heart of the filter bar shows the favourites only; its label shows all again
        ViewGroup filter = (ViewGroup) a.findViewById(R.id.filter_bar);
        // Child 1 is the heart: only the drive song remains, and the phone song is filtered out.
        filter.getChildAt(1).performClick();
        idle(300);
        assertTrue(shows(list, "mt_drive.mp3"));
        assertFalse(shows(list, "mt_phone.mp3"));
        // Child 0, the label, brings the phone song back.
        filter.getChildAt(0).performClick();
        idle(300);
        assertTrue(shows(list, "mt_phone.mp3"));

        // Library 2 lists the videos from both sources and no music.
        list = openLibrary(a, 2);
        assertTrue(shows(list, "mt_trip.mp4"));
        assertTrue(shows(list, "mt_home.mp4"));
        assertFalse(shows(list, "mt_drive.mp3"));
    }
}
