package com.beltevia.mlwg3.photo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.TextView;

import com.beltevia.mlwg3.MainActivity;
import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.dialog.OptionDialog;
import com.beltevia.mlwg3.explorer.SwipeGridView;
import com.beltevia.mlwg3.fileops.FileActionManager;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.DeviceType;
import com.beltevia.mlwg3.view.BaseFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts the app against the drive stand-in, with a fresh folder on its share; UI helpers. */
abstract class PhotoTestBase {
    final File share = new File(System.getProperty("drive.share"));
    MainActivity activity;
    File dir;

    @Before
    public void startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The phone has 4 GB free, so the picture cache is not cleaned before each download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> BackupSettings.getInstance().getNetwork() != null
                && BackupSettings.findStorageByType(DeviceType.USB).checked);
        dir = new File(share, "ph" + System.nanoTime());
        assertTrue(dir.mkdirs());
    }

    @After
    public void waitForTransfers() {
        waitFor(() -> !FileActionManager.getInstance().running);
    }

    Uri driveUri(String path) {
        return Uri.parse("cifs://127.0.0.2/USB_Storage/" + dir.getName() + "/" + path);
    }

    <T extends BaseFragment> T open(T fragment) {
        top().navigateTo(fragment);
        idle();
        return fragment;
    }

    BaseFragment top() {
        idle();
        return (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.view_content);
    }

    static SwipeGridView grid(BaseFragment page) {
        return (SwipeGridView) page.getView().findViewById(R.id.lst_file_explorer);
    }

    static List<String> titles(BaseFragment explorer) {
        List<String> titles = new ArrayList<String>();
        Adapter adapter = grid(explorer).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, grid(explorer)).findViewById(R.id.cell_label_title))
                    .getText().toString());
        }
        return titles;
    }

    @SuppressWarnings("unchecked")
    <T extends BaseFragment> T clickRow(BaseFragment explorer, String title) {
        int position = titles(explorer).indexOf(title);
        assertTrue(title, position >= 0);
        SwipeGridView grid = grid(explorer);
        grid.clickItem(grid.getAdapter().getView(position, null, grid), position);
        return (T) top();
    }

    /** The title of the viewer, e.g. "b(2/3)". */
    static String title(PhotoFragment viewer) {
        return ((TextView) viewer.getView().findViewById(R.id.label_title)).getText().toString();
    }

    /** The viewer's current page once its picture is shown. */
    static PhotoView shownPage(PhotoFragment viewer) {
        PhotoView[] page = new PhotoView[1];
        waitFor(() -> {
            Uri uri = viewer.getCurrentPhoto().uri;
            for (Fragment f : viewer.getChildFragmentManager().getFragments()) {
                if (f instanceof PhotoView && uri.equals(((PhotoView) f).uri) && ((PhotoView) f).imageView.hasImage) {
                    page[0] = (PhotoView) f;
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    /** Picks option row in the option dialog tagged tag and confirms it. */
    void choose(String tag, int row) {
        OptionDialog dialog = (OptionDialog) dialog(tag);
        android.widget.ListView list = (android.widget.ListView) dialog.getView().findViewById(R.id.dlg_list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        click(dialog.getView().findViewById(R.id.dlg_ok));
    }

    DialogFragment dialog(String tag) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Types text into the input dialog tagged tag and confirms it. */
    void submit(String tag, String text) {
        View view = dialog(tag).getView();
        ((android.widget.EditText) view.findViewById(R.id.dlg_input)).setText(text);
        click(view.findViewById(R.id.dlg_ok));
    }

    /** The rows of the option dialog tagged tag. */
    List<String> options(String tag) {
        android.widget.ListView list = (android.widget.ListView) dialog(tag).getView().findViewById(R.id.dlg_list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.list_item_title))
                    .getText().toString());
        }
        return rows;
    }

    /** In the copy/move destination picker: the drive's storage, then the folders named, then OK. */
    void pick(String... folders) {
        BaseFragment page = top();
        String name = activity.getString(R.string.usb_drive);
        for (int i = 0; i <= folders.length; i++) {
            BaseFragment shown = page;
            String row = name;
            waitFor(() -> titles(shown).contains(row));
            page = clickRow(page, name);
            name = i < folders.length ? folders[i] : null;
        }
        click(activity.findViewById(R.id.picker_button_confirm));
    }

    /** The file's bytes once a transfer has written them all. */
    static byte[] copied(File file, byte[] expected) throws Exception {
        waitFor(() -> file.length() == expected.length && !FileActionManager.getInstance().running);
        return Files.readAllBytes(file.toPath());
    }

    /** The first view under root whose click listener has this simple class name. */
    static View find(View root, String listener) {
        View.OnClickListener l = shadowOf(root).getOnClickListener();
        if (l != null && l.getClass().getSimpleName().equals(listener)) {
            return root;
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) root).getChildAt(i), listener);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void click(View view) {
        assertNotNull(view);
        view.performClick();
        idle();
    }

    static byte[] write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        byte[] data = new byte[size];
        new java.util.Random(size).nextBytes(data);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return data;
    }

    /** A PNG of one colour. */
    static byte[] picture(File file, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
