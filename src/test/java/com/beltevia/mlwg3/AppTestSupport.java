/*
 * Static helpers for Robolectric tests that drive the whole app. Queued main-thread work runs only
 * when the main looper is idled, so helpers that act on views idle afterwards and the wait loops
 * idle between polls. Pages are found as the fragment in the content area, list rows through fresh
 * adapter views, and dialogs by fragment tag.
 */
package com.beltevia.mlwg3;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevia.mlwg3.explorer.SwipeGridView;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.DeviceType;
import com.beltevia.mlwg3.view.BaseFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

/** What the tests that drive the app's pages share: waiting, tapping, reading pages and dialogs, files. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** The phone may read and write its storage, which is mounted. */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Starts the app and waits until it has found the drive and its USB storage. */
    public static MainActivity launch() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the wait polls the settings.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> BackupSettings.getInstance().getNetwork() != null
                && BackupSettings.findStorageByType(DeviceType.USB).checked);
        return activity;
    }

    /**
     * Only dir's own name is used, not its path: dir t1 and path a/b.txt give a URI ending in
     * USB_Storage/t1/a/b.txt on the drive's share.
     */
    public static Uri driveUri(File dir, String path) {
        return Uri.parse("cifs://127.0.0.2/USB_Storage/" + dir.getName() + "/" + path);
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock forward.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(Callable<Boolean> condition) {
        waitFor(condition, () -> "timed out");
    }

    /** Runs the main looper until condition holds; fails with why after 30 s. */
    public static void waitFor(Callable<Boolean> condition, Supplier<String> why) {
        // The deadline is wall-clock time; each round advances the looper clock 20 ms and also
        // sleeps 20 ms so background threads can make progress.
        long end = System.currentTimeMillis() + 30000;
        // Checked exceptions from call() become an AssertionError with the cause kept;
        // RuntimeException and Error, failed assertions included, pass through.
        try {
            while (!condition.call()) {
                assertTrue(why.get(), System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper in steps of 100 ms until cond holds; fails after seconds. */
    public static void waitFor(Callable<Boolean> cond, long seconds) throws Exception {
        // Here the limit is the caller's and checked exceptions propagate; each round moves the
        // looper 100 ms for only 50 ms of sleep, so looper time runs about twice as fast as wall
        // time.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!cond.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /**
     * A null view fails here rather than inside performClick; idling afterwards lets work the
     * click posted finish before the caller checks.
     */
    public static void click(View view) {
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /** The page shown in the content area. */
    public static BaseFragment top(FragmentActivity activity) {
        // Idling first lets pending fragment transactions commit, so the page most recently
        // navigated to is the one found.
        idle();
        return (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.view_content);
    }

    public static <T extends BaseFragment> T open(FragmentActivity activity, T fragment) {
        top(activity).navigateTo(fragment);
        idle();
        return fragment;
    }

    public static String label(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static SwipeGridView grid(BaseFragment page) {
        return page.getView() == null ? null : (SwipeGridView) page.getView().findViewById(R.id.lst_file_explorer);
    }

    /** The titles of a file list's rows (none while the page has no view). */
    public static List<String> titles(BaseFragment explorer) {
        List<String> titles = new ArrayList<String>();
        SwipeGridView grid = grid(explorer);
        Adapter adapter = grid == null ? null : grid.getAdapter();
        // Rows are built by the adapter without a recycled view, so titles come from adapter data
        // even for rows off screen.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(label(adapter.getView(i, null, grid), R.id.cell_label_title));
        }
        return titles;
    }

    /** Taps the file list's row titled title; the page then shown. */
    @SuppressWarnings("unchecked")
    public static <T extends BaseFragment> T clickRow(FragmentActivity activity, BaseFragment explorer, String title) {
        // indexOf picks the first row with that title; a missing title fails with the title as the
        // message.
        int position = titles(explorer).indexOf(title);
        assertTrue(title, position >= 0);
        SwipeGridView grid = grid(explorer);
        grid.clickItem(grid.getAdapter().getView(position, null, grid), position);
        return (T) top(activity);
    }

    /** The list of the option dialog tagged tag, once it is shown. */
    public static ListView optionList(FragmentActivity activity, String tag) {
        // Waits up to 30 s for the dialog fragment to be added, then expects its view to be
        // present.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (ListView) activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.dlg_list);
    }

    /** The rows of the option dialog tagged tag. */
    public static List<String> options(FragmentActivity activity, String tag) {
        ListView list = optionList(activity, tag);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(label(list.getAdapter().getView(i, null, list), R.id.list_item_title));
        }
        return rows;
    }

    /** Picks option row in the option dialog tagged tag and confirms it. */
    public static void choose(FragmentActivity activity, String tag, int row) {
        ListView list = optionList(activity, tag);
        // The row is clicked before the dialog's OK button, so the selection is in place when
        // confirming; the OK click also idles.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        click(activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.dlg_ok));
    }

    /** The first view under root whose click listener has this simple class name. */
    public static View find(View root, String listener) {
        // Depth-first in child order, root before its children, so the first match in layout order
        // wins; matching by simple name reaches package-private listener classes this package
        // cannot name.
        View.OnClickListener l = shadowOf(root).getOnClickListener();
        if (l != null && l.getClass().getSimpleName().equals(listener)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), listener);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Writes size random bytes (seeded with size) to file, making its folder. */
    public static byte[] write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        byte[] data = new byte[size];
        // Seeding with size makes the bytes repeatable: the same size always gives the same data,
        // which the return value lets callers compare.
        new java.util.Random(size).nextBytes(data);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return data;
    }

    /** A content provider of the phone that keeps nothing; tests override what they serve. */
    public abstract static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
