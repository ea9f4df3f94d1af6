/*
 * Base for the photo tests: before each test it grants storage, gives the phone plenty of free
 * space, launches MainActivity and creates a unique folder on the drive's share. After each test
 * it waits until file actions have stopped. The static helpers read the viewer's title, wait for
 * its shown page and test transfer results. The instance helpers reach dialogs and the copy/move
 * destination picker through activity, so they work only after startApp.
 */
package com.beltevia.mlwg3.photo;

import static com.beltevia.mlwg3.AppTestSupport.*;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.beltevia.mlwg3.MainActivity;
import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.fileops.FileActionManager;
import com.beltevia.mlwg3.view.BaseFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Starts the app against the drive stand-in, with a fresh folder on its share; UI helpers. */
abstract class PhotoTestBase {
    /**
     * Taken from the drive.share system property; if it is unset, new File(null) throws
     * NullPointerException when the test class is built.
     */
    final File share = new File(System.getProperty("drive.share"));
    /**
     * Set by startApp; every helper below that uses the fragment manager relies on it.
     */
    MainActivity activity;
    /**
     * The folder created for this test inside share; tests put their files here and the
     * destination picker is walked into it by name.
     */
    File dir;

    @Before
    public void startApp() throws Exception {
        // Storage permission must be granted before launch, or the app cannot read the phone's
        // files.
        grantStorage();
        // The phone has 4 GB free, so the picture cache is not cleaned before each download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // Registers 1 << 20 blocks total, free and available.
        activity = launch();
        // nanoTime makes the name differ between tests, so files from one test never show up in
        // another's listing.
        dir = new File(share, "ph" + System.nanoTime());
        // mkdirs returns false if the folder already exists or cannot be made; either fails the
        // test here.
        assertTrue(dir.mkdirs());
    }

    @After
    public void waitForTransfers() {
        // A copy or move still running would keep writing after the test, into the next test's
        // run.
        waitFor(() -> !FileActionManager.getInstance().running);
    }

    /** The title of the viewer, e.g. "b(2/3)". */
    static String title(PhotoFragment viewer) {
        // The title is the picture's name without extension, then its position and the count of
        // pictures in the folder.
        return ((TextView) viewer.getView().findViewById(R.id.label_title)).getText().toString();
    }

    /** The viewer's current page once its picture is shown. */
    static PhotoView shownPage(PhotoFragment viewer) {
        // A one-slot array lets the lambda hand back the page it found.
        PhotoView[] page = new PhotoView[1];
        waitFor(() -> {
            Uri uri = viewer.getCurrentPhoto().uri;
            for (Fragment f : viewer.getChildFragmentManager().getFragments()) {
                // The page must show the viewer's current photo and have its image loaded; a page
                // for a neighbour or one still loading does not count.
                if (f instanceof PhotoView && uri.equals(((PhotoView) f).uri) && ((PhotoView) f).imageView.hasImage) {
                    page[0] = (PhotoView) f;
                }
            }
            // The scan is repeated on every poll, and among several matches the last one found is
            // kept.
            return page[0] != null;
        });
        return page[0];
    }

    /**
     * Waits until a fragment with that tag is added, then returns it; it may not be showing yet.
     */
    DialogFragment dialog(String tag) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Types text into the input dialog tagged tag and confirms it. */
    void submit(String tag, String text) {
        // The dialog's view holds both the input field and its OK button.
        View view = dialog(tag).getView();
        ((android.widget.EditText) view.findViewById(R.id.dlg_input)).setText(text);
        click(view.findViewById(R.id.dlg_ok));
    }

    /** In the copy/move destination picker: the drive's storage, then the folders named, then OK. */
    void pick(String... folders) {
        // Each click moves the picker into a new page, and the next row is looked up on that page.
        BaseFragment page = top(activity);
        // The first row is always the drive's storage, shown under the usb_drive string.
        String name = activity.getString(R.string.usb_drive);
        // Runs folders.length + 1 times: once for the drive and once per folder. pick("ph1",
        // "Album") clicks the drive, then ph1, then Album, then confirms.
        for (int i = 0; i <= folders.length; i++) {
            // Effectively-final copies for the lambda, since page and name change each pass.
            BaseFragment shown = page;
            String row = name;
            waitFor(() -> titles(shown).contains(row));
            // Waits for the row to be listed first, because the page fills its list after it
            // opens.
            page = clickRow(activity, page, name);
            // After the last folder name becomes null, and the loop ends before it is used.
            name = i < folders.length ? folders[i] : null;
        }
        // Confirms the page reached last as the destination.
        click(activity.findViewById(R.id.picker_button_confirm));
    }

    /** The file's bytes once a transfer has written them all. */
    static byte[] copied(File file, byte[] expected) throws Exception {
        // Equal length alone could be a file still being written; the manager must also have
        // stopped.
        waitFor(() -> file.length() == expected.length && !FileActionManager.getInstance().running);
        return Files.readAllBytes(file.toPath());
    }

    /** A PNG of one colour. */
    static byte[] picture(File file, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The return value is ignored; if the folder cannot be made, the FileOutputStream below
        // throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect; the same colour and size give
            // the same picture.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the bytes as they are on disk, so they can be compared byte for byte with a copy
        // or cached file.
        return java.nio.file.Files.readAllBytes(file.toPath());
    }
}
