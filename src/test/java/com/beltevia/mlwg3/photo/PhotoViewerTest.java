package com.beltevia.mlwg3.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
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

/**
 * G4: pictures on the drive's share open in the viewer from the explorer; it pages, zooms, toggles
 * its bars and shows a picture's details.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest extends PhotoTestBase {

    @Test
    public void opensFromTheExplorerPagesZoomsAndShowsInfo() throws Exception {
        picture(new File(dir, "a.png"), 40, 30, 0xffff0000);
        picture(new File(dir, "b.png"), 30, 40, 0xff00ff00);
        picture(new File(dir, "c.png"), 20, 20, 0xff0000ff);
        write(new File(dir, "note.txt"), 10);
        FileExplorerFragment folder = open(new FileExplorerFragment(driveUri(""), 1));
        waitFor(() -> { System.out.println("TITLES " + titles(folder)); return titles(folder).size() == 4; });
        PhotoFragment viewer = clickRow(folder, "b.png");
        assertEquals("b(2/3)", title(viewer));
        PhotoView page = shownPage(viewer);
        assertEquals(driveUri("b.png"), page.uri);

        // Pages: a drag to the left shows the next picture.
        ImagePager pager = viewer.getView().findViewById(9527);
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("c(3/3)", title(viewer));
        PhotoView third = shownPage(viewer);
        assertEquals(driveUri("c.png"), third.uri);

        // A double tap zooms to four times the fitted scale.
        ZoomableImageView image = third.imageView;
        float fit = scale(image);
        tap(image, 10);
        tap(image, 110);
        waitFor(() -> !image.animating);
        assertEquals(fit * 4, scale(image), fit * 0.01f);

        // A single tap hides both bars; another one shows them again.
        View top = viewer.getView().findViewById(R.id.sec_top);
        View bottom = viewer.getView().findViewById(R.id.sec_bottom);
        tap(image, 2000);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        tap(image, 4000);
        assertEquals(View.VISIBLE, top.getVisibility());

        // The info button opens the details of the shown picture.
        click(viewer.getView().findViewById(R.id.button_info));
        FileInfoFragment info = (FileInfoFragment) top();
        waitFor(() -> "c.png".equals(((TextView) info.getView().findViewById(R.id.label_name)).getText().toString()));
    }

    private static float scale(ZoomableImageView image) {
        float[] values = new float[9];
        image.imageMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private static void tap(View view, long at) {
        long t = SystemClock.uptimeMillis() + at;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 50, 0));
        idle();
    }
}
