/*
 * Writes pictures into the test's share folder, opens that folder in the file explorer and opens
 * one picture in the viewer by tapping its row. Through the viewer each test then pages, zooms,
 * toggles the bars, opens details, or runs the viewer's rename, share, copy, delete and move
 * actions. Every check reads the share folder, the viewer's title or its shown page. Taps run
 * against the app's clock: tap moves the paused main looper forward before sending a down and an
 * up, so the pause before a tap decides whether two taps count as one double tap.
 */
package com.beltevia.mlwg3.photo;

import static com.beltevia.mlwg3.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.explorer.FileExplorerFragment;
import com.beltevia.mlwg3.explorer.FileInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/**
 * Pictures on the drive's share open in the viewer from the explorer; it pages, zooms, toggles
 * its bars and shows a picture's details.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest extends PhotoTestBase {

    @Test
    public void opensFromTheExplorerPagesZoomsAndShowsInfo() throws Exception {
        // Three pictures of different sizes and colours, plus a text file.
        picture(new File(dir, "a.png"), 40, 30, 0xffff0000);
        picture(new File(dir, "b.png"), 30, 40, 0xff00ff00);
        picture(new File(dir, "c.png"), 20, 20, 0xff0000ff);
        // The text file is listed in the folder but is not a page in the viewer.
        write(new File(dir, "note.txt"), 10);
        // The second argument, 1, is passed as is to the explorer page for the share folder.
        FileExplorerFragment folder = open(activity, new FileExplorerFragment(driveUri(dir, ""), 1));
        // Four rows: three pictures and the text file.
        waitFor(() -> titles(folder).size() == 4);
        PhotoFragment viewer = clickRow(activity, folder, "b.png");
        // "b(2/3)": b is second of the three pictures; the text file is not counted.
        assertEquals("b(2/3)", title(viewer));
        PhotoView page = shownPage(viewer);
        assertEquals(driveUri(dir, "b.png"), page.uri);

        // Pages: a drag to the left shows the next picture.
        ImagePager pager = viewer.getView().findViewById(9527);
        // A leftward drag of 80% of the width, well past half, moves the pager forward one page
        // when the drag ends.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        idle();
        // Pager items count from 0, so item 2 is the third picture, c.png.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("c(3/3)", title(viewer));
        PhotoView third = shownPage(viewer);
        assertEquals(driveUri(dir, "c.png"), third.uri);

        // A double tap zooms to four times the fitted scale.
        ZoomableImageView image = third.imageView;
        // The scale the image was fitted at, before any zoom.
        float fit = scale(image);
        // The first tap waits 0 ms, and the second comes 150 ms later, within Android's double-tap
        // timeout, so the two count as one double tap.
        tap(image, 0);
        tap(image, 150);
        // The zoom is animated; the scale is read only once the animation ends.
        waitFor(() -> !image.animating);
        // Allows 1% of the fitted scale either way for float rounding.
        assertEquals(fit * 4, scale(image), fit * 0.01f);

        // A single tap hides both bars; another one shows them again.
        View top = viewer.getView().findViewById(R.id.sec_top);
        View bottom = viewer.getView().findViewById(R.id.sec_bottom);
        // A 1000 ms pause is past the double-tap timeout, so the tap counts as a single tap and is
        // not joined to the zoom's taps.
        tap(image, 1000);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        tap(image, 1000);
        assertEquals(View.VISIBLE, top.getVisibility());

        // The info button opens the details of the shown picture.
        click(viewer.getView().findViewById(R.id.button_info));
        // The details page is pushed on top of the viewer.
        FileInfoFragment info = (FileInfoFragment) top(activity);
        waitFor(() -> "c.png".equals(((TextView) info.getView().findViewById(R.id.label_name)).getText().toString()));

        // Deleted from its details page, the picture leaves the viewer it returns to.
        View delete = find(info.getView(), "FileInfoDeleteActionListener");
        // The delete listener is looked for in the details page's view first, then in the
        // activity's footer.
        click(delete != null ? delete : find(activity.findViewById(R.id.view_footer), "FileInfoDeleteActionListener"));
        click(dialog("MessageDialog.delete").getView().findViewById(R.id.dlg_ok));
        // After the delete the app returns to the viewer.
        waitFor(() -> top(activity) == viewer);
        idle();
        // The viewer drops the deleted picture: two pages remain, and with c gone the shown page
        // moves back to b, now 2/2.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("b(2/2)", title(viewer));
    }

    // Rename, share, copy, delete and move from the viewer act on the share.
    @Test
    public void fileActionsFromTheViewerActOnTheShare() throws Exception {
        // The bytes of a and b are kept to check the copy and the move.
        byte[] a = picture(new File(dir, "a.png"), 20, 20, 0xffff0000);
        byte[] b = picture(new File(dir, "b.png"), 20, 20, 0xff00ff00);
        picture(new File(dir, "c.png"), 20, 20, 0xff0000ff);
        File album = new File(dir, "Album");
        assertTrue(album.mkdir());
        // Four rows: three pictures and the Album folder.
        FileExplorerFragment folder = open(activity, new FileExplorerFragment(driveUri(dir, ""), 1));
        waitFor(() -> titles(folder).size() == 4);
        PhotoFragment viewer = clickRow(activity, folder, "a.png");
        shownPage(viewer);

        // Renames the shown picture on the share; the title then follows the new name in the same
        // position.
        click(viewer.getView().findViewById(R.id.button_rename));
        submit("RenameDialog", "beach.png");
        waitFor(() -> new File(dir, "beach.png").exists() && !new File(dir, "a.png").exists());
        // "beach(1/3)": the renamed picture keeps first place among the three.
        waitFor(() -> title(viewer).equals("beach(1/3)"));

        click(viewer.getView().findViewById(R.id.button_share));
        // The share dialog offers these four entries in this order.
        assertEquals(Arrays.asList("Open", "Email", "Facebook", "Twitter"), options(activity, "ShareDialog"));
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ShareDialog")).dismiss();

        // A copy goes into Album, and the source stays where it was.
        click(viewer.getView().findViewById(R.id.button_copy));
        pick(dir.getName(), "Album");
        assertArrayEquals(a, copied(new File(album, "beach.png"), a));
        // After the copy the source is still in dir.
        assertTrue(new File(dir, "beach.png").exists());
        // The viewer stays on top after the picker closes.
        assertTrue(top(activity) == viewer);

        // Deleting the shown first picture moves the viewer to the next one, b, now 1 of 2.
        click(viewer.getView().findViewById(R.id.button_trash));
        click(dialog("MessageDialog.delete").getView().findViewById(R.id.dlg_ok));
        waitFor(() -> !new File(dir, "beach.png").exists());
        waitFor(() -> title(viewer).equals("b(1/2)"));

        // A move to Album writes the bytes there and then removes the source.
        click(viewer.getView().findViewById(R.id.button_move));
        pick(dir.getName(), "Album");
        assertArrayEquals(b, copied(new File(album, "b.png"), b));
        // The source is gone only after the move has finished, so this waits rather than asserts.
        waitFor(() -> !new File(dir, "b.png").exists());
    }

    // Deleting the shown last page moves to the one before; deleting the only one closes the viewer.
    @Test
    public void deletingPagesClampsTheIndexThenClosesTheViewer() throws Exception {
        // Deleting the last picture shows the one before it; deleting the only picture left closes
        // the viewer.
        picture(new File(dir, "a.png"), 20, 20, 0xffff0000);
        picture(new File(dir, "b.png"), 20, 20, 0xff00ff00);
        FileExplorerFragment folder = open(activity, new FileExplorerFragment(driveUri(dir, ""), 1));
        waitFor(() -> titles(folder).size() == 2);
        PhotoFragment viewer = clickRow(activity, folder, "b.png");
        // b is the last of two pages.
        assertEquals("b(2/2)", title(viewer));
        click(viewer.getView().findViewById(R.id.button_trash));
        click(dialog("MessageDialog.delete").getView().findViewById(R.id.dlg_ok));
        // Deleting the last page steps the index back to 0, a(1/1).
        waitFor(() -> title(viewer).equals("a(1/1)"));
        assertEquals(driveUri(dir, "a.png"), shownPage(viewer).uri);
        click(viewer.getView().findViewById(R.id.button_trash));
        click(dialog("MessageDialog.delete").getView().findViewById(R.id.dlg_ok));
        // With nothing left to show, the viewer closes and the folder page is on top again.
        waitFor(() -> top(activity) == folder);
        // Both pictures are gone from the share folder.
        assertEquals(0, dir.list().length);
    }

    /**
     * Reads the horizontal scale from the image matrix; zoom keeps the same scale on both axes, so
     * one value is enough.
     */
    private static float scale(ZoomableImageView image) {
        float[] values = new float[9];
        image.imageMatrix.getValues(values);
        // MSCALE_X is the matrix's X-scale entry.
        return values[Matrix.MSCALE_X];
    }

    /** A tap after the given pause (ms of the app's clock). */
    private static void tap(View view, long after) {
        // Moves the app's clock forward first; the gap between taps on this clock decides single
        // versus double tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(after));
        // Down and up share one timestamp, so the press lasts 0 ms and cannot count as a long
        // press.
        long t = SystemClock.uptimeMillis();
        // Both events land at (50, 50) in view coordinates, with meta state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 50, 0));
        idle();
    }
}
