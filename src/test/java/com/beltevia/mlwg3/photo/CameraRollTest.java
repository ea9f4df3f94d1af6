/*
 * Runs the camera-roll page against a content provider registered under MediaStore's authority.
 * That provider holds two PNGs and one MP4 written to the phone's DCIM/Camera folder.
 * PhotoTestBase's @Before runs first, so the activity and the per-test share folder exist before
 * insertMedia adds the files and rows. Each test opens the roll with openRoll. It then drives it
 * through the sort listener's option dialog, taps on grid cells and the footer's listeners, and
 * checks the grid through cells and cell. The first test ends by copying two selected items into
 * the share folder, through the destination picker's pick.
 */
package com.beltevia.mlwg3.photo;

import static com.beltevia.mlwg3.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.beltevia.mlwg3.R;
import com.beltevia.video.media.VideoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The home page's camera row opens the phone's photos and videos (as inserted in MediaStore),
 * filters them, opens one, and copies a selection to the drive.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraRollTest extends PhotoTestBase {
    /**
     * The phone-side folder all three media files are written to; the rows inserted below store
     * paths inside it.
     */
    private final File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    /**
     * Bytes of IMG_1.png as written, compared with its copy on the share.
     */
    private byte[] photo1;
    /**
     * Bytes of VID_1.mp4, compared with its copy on the share.
     */
    private byte[] clip;

    /** The phone's media store: rows of _id and _data per table, as the system's provider keeps them. */
    public static class MediaProvider extends Provider {
        /**
         * Each row is {id, path}; images and videos are separate lists, but their ids share one
         * counter in insert.
         */
        final List<Object[]> images = new ArrayList<Object[]>();
        final List<Object[]> videos = new ArrayList<Object[]>();

        /**
         * A URI with a path segment exactly "video" goes to the video list, as MediaStore.Video
         * URIs have; any other URI, images included, goes to the image list.
         */
        List<Object[]> table(Uri uri) {
            return uri.getPathSegments().contains("video") ? videos : images;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Counting both lists makes ids unique across tables: IMG_1 gets 1, IMG_2 gets 2 and
            // VID_1 gets 3.
            long id = images.size() + videos.size() + 1;
            // Only the DATA column is kept; any other values are dropped.
            table(uri).add(new Object[] {id, values.getAsString(MediaStore.MediaColumns.DATA)});
            // Returns the table URI with the new id appended, the shape resolver insert callers
            // get from the system provider.
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection, its arguments and sort order are ignored: every row of the table comes
            // back in insert order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : table(uri)) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A projected _ID column gets the id and every other column gets the path, so
                    // the result is right only while callers ask for _ID and DATA.
                    values[i] = projection[i].equals(MediaStore.MediaColumns._ID) ? row[0] : row[1];
                }
                cursor.addRow(values);
            }
            return cursor;
        }
    }

    @Before
    public void insertMedia() throws Exception {
        // Routes every resolver call for MediaStore's authority to MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The two photos differ in size and colour: 40x30 red and 30x40 green.
        photo1 = picture(new File(camera, "IMG_1.png"), 40, 30, 0xffff0000);
        picture(new File(camera, "IMG_2.png"), 30, 40, 0xff00ff00);
        // A 90000-byte file with an .mp4 name; only its name and bytes matter here.
        clip = write(new File(camera, "VID_1.mp4"), 90000);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "IMG_1.png");
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "IMG_2.png");
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "VID_1.mp4");
        Bitmap thumb = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // ShadowMediaStore returns this 8x8 bitmap for every thumbnail request, so each cell has a
        // picture to show.
        ShadowMediaStore.setStubBitmapForThumbnails(thumb);
    }

    /**
     * Inserts one row whose DATA is the file's path under camera; a photo is expected to be in
     * images, the clip in videos.
     */
    private void insert(Uri table, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, new File(camera, name).getPath());
        activity.getContentResolver().insert(table, values);
    }

    private CameraRollAlbumFragment openRoll() {
        // Lets the launched activity finish its pending work before the home page's camera row is
        // tapped.
        idle();
        click(activity.findViewById(R.id.v_explorer_camera));
        // The roll fragment is the top page right after the click.
        CameraRollAlbumFragment roll = (CameraRollAlbumFragment) top(activity);
        // Waits for all three items to be both in the adapter and laid out as grid children.
        waitFor(() -> cells(roll) == 3);
        return roll;
    }

    @Test
    public void listsFiltersOpensAndCopiesTheCameraRollToTheDrive() throws Exception {
        // Cell order follows insert order: 0 is IMG_1, 1 is IMG_2, 2 is VID_1.
        CameraRollAlbumFragment roll = openRoll();
        // Each cell gets the media store's thumbnail.
        waitFor(() -> cell(roll, 0).getDrawable() instanceof RecyclingBitmapDrawable);

        // The filter: photos only, videos only, all again.
        filter(roll, 1);
        // Filter option 1 leaves the two photos; the second item must not be a video.
        waitFor(() -> cells(roll) == 2 && !roll.items.get(1).video);
        // Option 2 leaves only the clip.
        filter(roll, 2);
        waitFor(() -> cells(roll) == 1 && roll.items.get(0).video);
        filter(roll, 0);
        waitFor(() -> cells(roll) == 3);

        // A photo opens in the viewer without file actions; the video in the video player.
        PhotoFragment viewer = tapCell(roll, 0);
        // The viewer shows the photo by its file Uri, not by its media-store Uri.
        assertEquals(Uri.fromFile(new File(camera, "IMG_1.png")), shownPage(viewer).uri);
        // The trash button is hidden, not removed, for camera-roll photos.
        assertEquals(View.INVISIBLE, viewer.getView().findViewById(R.id.button_trash).getVisibility());
        // Goes back to the roll; the wait below also checks the grid is fully laid out again
        // before the next tap.
        activity.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> top(activity) == roll && cells(roll) == 3);
        // Cell 2 is the clip and opens the video player instead of the photo viewer.
        assertTrue(tapCell(roll, 2) instanceof VideoFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> top(activity) == roll && cells(roll) == 3);

        // Select the first photo and the video, copy them into this test's folder on the drive.
        click(find(roll.getView().findViewById(R.id.ll_nav_right), "CameraRollChooseClickListener"));
        // Copy sits in the activity's footer and is disabled while nothing is selected.
        View copy = find(activity.findViewById(R.id.view_footer), "CameraRollCopyClickListener");
        assertFalse(copy.isEnabled());
        // In choose mode a tap selects the cell instead of opening it.
        tapCell(roll, 0);
        tapCell(roll, 2);
        assertTrue(copy.isEnabled());
        // The copy opens the destination picker; pick then walks to this test's folder and
        // confirms.
        click(copy);
        // Only the folder name is given, so the copies land in dir itself.
        pick(dir.getName());
        assertArrayEquals(photo1, copied(new File(dir, "IMG_1.png"), photo1));
        assertArrayEquals(clip, copied(new File(dir, "VID_1.mp4"), clip));
        // The unselected photo must not be copied.
        assertFalse(new File(dir, "IMG_2.png").exists());
    }

    // Select all selects every cell and then none; a second tap unselects a cell; a filter change
    // drops the selection, whose positions no longer match the cells.
    @Test
    public void selectAllTapsAndAFilterChangeUpdateTheSelection() throws Exception {
        // Select all sets all three and then none, a repeated tap toggles, and a filter change
        // clears the selection.
        CameraRollAlbumFragment roll = openRoll();
        View nav = roll.getView().findViewById(R.id.ll_nav_right);
        click(find(nav, "CameraRollChooseClickListener"));
        View all = find(activity.findViewById(R.id.view_footer), "CameraRollSelectAllClickListener");
        View copy = find(activity.findViewById(R.id.view_footer), "CameraRollCopyClickListener");
        // Select all puts all three positions in selectedItems.
        click(all);
        assertEquals(3, roll.selectedItems.size());
        assertTrue(copy.isEnabled());
        // Runs pending layout so the grid's children show the check marks before one is read.
        idle();
        // The second cell's action view shows the check drawable once selected.
        ImageView mark = ((ViewHolder) roll.albumGrid.getChildAt(1).getTag()).actionView;
        assertEquals(R.drawable.b_3_check, shadowOf(mark.getDrawable()).getCreatedFromResId());
        // A second select-all clears every selection and disables copy again.
        click(all);
        assertEquals(0, roll.selectedItems.size());
        assertFalse(copy.isEnabled());

        // Two taps on the same cell select it and then unselect it, leaving nothing selected.
        tapCell(roll, 1);
        tapCell(roll, 1);
        assertEquals(0, roll.selectedItems.size());
        // Selects the clip at position 2 before the filter change.
        tapCell(roll, 2);
        assertTrue(copy.isEnabled());
        click(find(nav, "CameraRollSortClickListener"));
        // Option 1, photos only, leaves two cells, so position 2 no longer matches any cell and
        // the selection must be cleared.
        choose(activity, "OptionDialog", 1);
        waitFor(() -> cells(roll) == 2);
        assertEquals(0, roll.selectedItems.size());
        assertFalse(copy.isEnabled());
    }

    /**
     * Opens the sort/filter listener's option dialog and picks option: 0 all, 1 photos, 2 videos.
     */
    private void filter(CameraRollAlbumFragment roll, int option) {
        View sort = find(roll.getView().findViewById(R.id.ll_nav_right), "CameraRollSortClickListener");
        click(sort);
        choose(activity, "OptionDialog", option);
    }

    /**
     * Gives the item count only when the grid has a child for every adapter item, else -1. With 3
     * items and 2 children laid out it returns -1, so a wait for 3 keeps waiting.
     */
    static int cells(CameraRollAlbumFragment roll) {
        return roll.albumGrid.getChildCount() == roll.albumAdapter.getCount() ? roll.albumAdapter.getCount() : -1;
    }

    static ImageView cell(CameraRollAlbumFragment roll, int position) {
        // Child index equals adapter position only while every cell is laid out from the first, as
        // cells() checks.
        return ((ViewHolder) roll.albumGrid.getChildAt(position).getTag()).imageView;
    }

    /**
     * The caller's assigned type fixes T; a mismatch fails with ClassCastException where the
     * result is assigned.
     */
    @SuppressWarnings("unchecked")
    <T> T tapCell(CameraRollAlbumFragment roll, int position) {
        // Clicks the child at that position as the grid's own item click does, so the fragment's
        // item handler runs.
        roll.albumGrid.clickItem(roll.albumGrid.getChildAt(position), position);
        // In choose mode the tap opens nothing, so this returns the roll itself and callers ignore
        // it.
        return (T) top(activity);
    }
}
