/*
 * Lists pictures on the share through the file explorer and checks the phone-side cache that
 * listing fills. The cache holds a copy of each picture under BackupSettings.getCachePath, scaled
 * down when large, and a thumbnail under getThumbnailPath. Sizes are checked by decoding only the
 * image bounds. A low-space run shows the cache being emptied before new work. A
 * RecyclingImageView is driven on its own to show that each new path replaces the last and a
 * failed load changes nothing.
 */
package com.beltevia.mlwg3.photo;

import static com.beltevia.mlwg3.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.beltevia.mlwg3.explorer.FileExplorerFragment;
import com.beltevia.mlwg3.files.BackupSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

/** Drive pictures get a cached copy and a thumbnail on the phone; the views load them. */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailCacheTest extends PhotoTestBase {

    // A listed folder's pictures are cached (a large one scaled down) with thumbnails; the viewer
    // shows the cached copy.
    @Test
    public void listedPicturesAreCachedWithThumbnails() throws Exception {
        // The small picture's bytes are kept to compare with its cached copy.
        byte[] small = picture(new File(dir, "small.png"), 300, 200, 0xffff0000);
        // 3000x1000 is large enough that its cached copy is scaled down.
        picture(new File(dir, "big.png"), 3000, 1000, 0xff0000ff);
        FileExplorerFragment folder = open(activity, new FileExplorerFragment(driveUri(dir, ""), 1));
        waitFor(() -> titles(folder).size() == 2);
        // Both thumbnail paths are worked out from the drive Uri of each picture.
        File smallThumb = new File(BackupSettings.getThumbnailPath(driveUri(dir, "small.png")));
        File bigThumb = new File(BackupSettings.getThumbnailPath(driveUri(dir, "big.png")));
        // Listing the folder is what starts caching; the test only waits for both thumbnails.
        waitFor(() -> smallThumb.exists() && bigThumb.exists());
        // The small picture is cached unchanged, byte for byte.
        assertArrayEquals(small, Files.readAllBytes(new File(BackupSettings.getCachePath(driveUri(dir, "small.png"))).toPath()));
        // The large picture is cached at half size, 1500x500, keeping its 3:1 shape.
        assertSize(new File(BackupSettings.getCachePath(driveUri(dir, "big.png"))), 1500, 500);
        // The thumbnail height is 100 scaled pixels; at a scaledDensity of 1 that is 100.
        int side = (int) (100 * activity.getResources().getDisplayMetrics().scaledDensity);
        // Thumbnails keep the picture's shape with height = side. The 3:2 small picture at side
        // 100 gives 150x100; int division drops any half pixel.
        assertSize(smallThumb, side * 3 / 2, side);
        // The 3:1 large picture gives 3 * side by side, 300x100 at side 100.
        assertSize(bigThumb, side * 3, side);

        PhotoFragment viewer = clickRow(activity, folder, "big.png");
        // The viewer shows the 1500-wide cached copy, not the 3000-wide original.
        assertEquals(1500, shownPage(viewer).imageView.bitmap.getWidth());
    }

    // With under 500 MB free the cache is emptied before a new picture is cached.
    @Test
    public void lowSpaceCleansTheCacheFirst() throws Exception {
        // A ten-byte file placed where the cache keeps old.png's copy, so its removal can be seen.
        File old = new File(BackupSettings.getCachePath(driveUri(dir, "old.png")));
        write(old, 10);
        // 1000 blocks is far below the 4 GB the base class gave the phone.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        picture(new File(dir, "new.png"), 20, 20, 0xff00ff00);
        FileExplorerFragment folder = open(activity, new FileExplorerFragment(driveUri(dir, ""), 1));
        File thumb = new File(BackupSettings.getThumbnailPath(driveUri(dir, "new.png")));
        waitFor(() -> thumb.exists());
        // The earlier cached file was removed before the new picture was cached.
        assertFalse(old.exists());
        assertTrue(new File(BackupSettings.getCachePath(driveUri(dir, "new.png"))).exists());
    }

    // A thumbnail view serves every new request, not only its first; a missing file leaves the
    // image shown.
    @Test
    public void aRecycledThumbnailViewLoadsEachNewPicture() throws Exception {
        File a = new File(dir, "a.png");
        File b = new File(dir, "b.png");
        picture(a, 10, 10, 0xffff0000);
        picture(b, 20, 20, 0xff00ff00);
        // The view is built directly, with no list around it, so each loadPath is a new request on
        // the same view.
        RecyclingImageView view = new RecyclingImageView(activity);
        view.loadPath(a.getPath(), ImageView.ScaleType.CENTER_CROP);
        // The first request loads a's 10-pixel-wide bitmap.
        waitFor(() -> width(view) == 10);
        view.loadPath(b.getPath(), ImageView.ScaleType.CENTER_CROP);
        // The second request must replace the first, and no load may still be waiting.
        waitFor(() -> width(view) == 20 && !view.loadScheduled);
        // The file does not exist, and FIT_CENTER is asked for.
        view.loadPath(new File(dir, "none.png").getPath(), ImageView.ScaleType.FIT_CENTER);
        waitFor(() -> !view.loadScheduled);
        // The failed load keeps b's bitmap and its CENTER_CROP scale type; the new scale type
        // takes effect only with a loaded image.
        assertEquals(20, width(view));
        assertEquals(ImageView.ScaleType.CENTER_CROP, view.getScaleType());
    }

    /**
     * Gives -1 when the view shows no bitmap drawable, so a wait for a width never passes on an
     * empty view.
     */
    private static int width(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
    }

    /**
     * Decodes only the header, so large pictures are not loaded into memory.
     */
    private static void assertSize(File image, int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight and returns no
        // bitmap.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), bounds);
        // Compares "WxH" strings so a failure shows both sizes at once.
        assertEquals(width + "x" + height, bounds.outWidth + "x" + bounds.outHeight);
    }
}
