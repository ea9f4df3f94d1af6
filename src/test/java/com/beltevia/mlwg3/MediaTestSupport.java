/*
 * Static helpers for Robolectric media tests. They write files under the drive share directory
 * (from the drive.share system property) or the phone's external storage, and register them with
 * ShadowMediaPlayer so playback sees a duration. They start MainActivity and wait until drive
 * discovery settles, then drive the footer, the list and its rows by simulated taps. Time moves
 * through the paused main looper: idle advances its clock, and idleUntil mixes that with real
 * sleeps so background threads can finish. Every helper that taps something idles afterwards, so
 * callers read views only after the posted work has run.
 */
package com.beltevia.mlwg3;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.mlwg3.discovery.DriveClient;
import com.beltevia.mlwg3.explorer.SwipeGridView;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.video.media.MediaLibrary;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/** What the media tests share: files on the drive and the phone, the app started with the drive. */
public final class MediaTestSupport {
    /** The drive's share as the app names it, and as the stand-in's HTTP server serves it. */
    public static final String DRIVE = "cifs://127.0.0.2/USB_Storage/media-test/";
    /**
     * The path after the host matches DRIVE's, so the same name appended to either refers to the
     * same file.
     */
    public static final String HTTP = "http://127.0.0.2:8080/USB_Storage/media-test/";

    public static File driveDir() {
        // Reads drive.share on every call. If the property is unset, File(null, name) behaves like
        // File(name), so the result is the relative path media-test.
        return new File(System.getProperty("drive.share"), "media-test");
    }

    public static File phoneDir() {
        // The phone-side counterpart of driveDir, under Robolectric's external storage directory.
        return new File(Environment.getExternalStorageDirectory(), "media-test");
    }

    /** Writes a file; a media file is also known to MediaPlayer (length ms) under url. */
    public static File put(File dir, String name, byte[] data, String url, int length) throws Exception {
        File f = new File(dir, name);
        // Creates any missing folders, so name may contain subfolders. The mkdirs result is
        // ignored; a folder that could not be made surfaces as the FileOutputStream exception
        // below.
        f.getParentFile().mkdirs();
        // An existing file is overwritten, not appended to.
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        // With a null url only the bytes are written and MediaPlayer has no info for the file. The
        // key is the DataSource built from the parsed url, so the player must be given exactly
        // this string for the length to apply. MediaInfo(length, 0) sets that duration in ms with
        // no preparation delay.
        if (url != null) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                    Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(length, 0));
        }
        return f;
    }

    /**
     * Deletes depth-first, children before their folder, because File.delete fails on a non-empty
     * directory. listFiles returns null for a plain file or a missing path, which ends the
     * recursion. Delete results are ignored, so a leftover is never reported.
     */
    public static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    public static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due in that span; it
        // does not wait in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (and its clock) until cond holds or timeoutMs of real time pass. */
    public static boolean idleUntil(Callable<Boolean> cond, long timeoutMs) throws Exception {
        // Two clocks are in play: each pass advances looper time by 100 ms, while the deadline
        // uses wall time. A 30000 ms timeout can therefore simulate far more than 30 s of looper
        // time. The condition is checked only after an idle, so even a condition that already
        // holds costs one idle(100).
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle(100);
            if (cond.call()) {
                return true;
            }
            // The real sleep gives background threads time to post their results. On timeout the
            // method returns false, which start ignores.
            Thread.sleep(50);
        }
        return false;
    }

    /** Starts the app (the phone is on Wi-Fi at 127.0.0.1, see TestWiApplication) and waits until it found the drive. */
    public static MainActivity start() throws Exception {
        // a new library, read from this run's storage
        java.lang.reflect.Field library = MediaLibrary.class.getDeclaredField("instance");
        library.setAccessible(true);
        library.set(null, null);
        MediaLibrary.getInstance(); // on the main thread, as the app makes it
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ready when polling has stopped, a network has been recorded and the refresh icon no
        // longer spins. The false result on timeout is ignored, so a slow start shows up only as
        // later failures.
        idleUntil(() -> !DriveClient.getInstance().isPolling() && BackupSettings.getInstance().getNetwork() != null
                && a.findViewById(R.id.status_iv_refresh).getAnimation() == null, 30000);
        // A further 5 s of looper time lets work posted after the refresh ends run before the
        // activity is handed back.
        idle(5000);
        return a;
    }

    /** Taps footer tab i (1 music, 2 video), lets the library scan, then taps refresh to list it. */
    public static AdapterView<?> openLibrary(MainActivity a, int tab) throws Exception {
        Thread.sleep(510); // the footer ignores taps within 500 ms of the last one
        ((ViewGroup) a.findViewById(R.id.view_footer)).getChildAt(tab).performClick();
        // The idle lets the tab's page change run; the wait then covers the library scan.
        idle(600);
        idleUntil(() -> !MediaLibrary.getInstance().scanning, 30000);
        // Refresh runs after the scan so the list reloads from the finished library.
        a.findViewById(R.id.status_iv_refresh).performClick();
        idle(600);
        // If the page on top has no lst_file_explorer, this returns null rather than throwing.
        return (AdapterView<?>) a.findViewById(R.id.lst_file_explorer);
    }

    /** The texts a row of the list shows. */
    public static String row(AdapterView<?> list, int i) {
        // Builds a fresh row with no convertView and flattens its text, so rows outside the
        // visible part of the list can be read too.
        return texts(list.getAdapter().getView(i, null, list));
    }

    /** The texts under v, each followed by a space. */
    public static String texts(View v) {
        StringBuilder s = new StringBuilder();
        // Both checks run, since one view may be both a TextView and a ViewGroup. Depth-first
        // order means a row with title "a" and size "3 KB" gives "a 3 KB ".
        if (v instanceof TextView) {
            s.append(((TextView) v).getText()).append(' ');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return s.toString();
    }

    /** Taps the row showing name; false when no row shows it. */
    public static boolean tapRow(AdapterView<?> list, String name) {
        // The first match by substring wins in adapter order, so "song" also matches a row showing
        // "song2".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row(list, i).contains(name)) {
                // what SwipeGridView does when a finger lifts on row i
                ((SwipeGridView) list).clickItem(list.getAdapter().getView(i, null, list), i);
                idle(600);
                return true;
            }
        }
        return false;
    }

    /** The child of parent whose image was made from drawable res. */
    public static View withImage(ViewGroup parent, int res) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            // Matches by the shadow's source resource id, so only drawables created from a
            // resource can match. An ImageView with no drawable is skipped.
            if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
                    && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == res) {
                return v;
            }
            // Searches depth-first; a subtree that matches is searched twice, once to test it and
            // once to return the view.
            if (v instanceof ViewGroup && withImage((ViewGroup) v, res) != null) {
                return withImage((ViewGroup) v, res);
            }
        }
        return null;
    }
}
