/*
 * Exercises the file explorer from end to end. Each test writes files either into the drive's
 * share directory on local disk, named by the drive.share system property, or into the phone's
 * external storage. It then opens a FileExplorerFragment on them through the running MainActivity
 * and checks what the list adapter renders, which fragment a tap pushes, and which intents or
 * dialogs follow. The helpers build each row's view straight from the explorer's adapter, so
 * titles and subtitles come from the same code that draws the list. Background loading is awaited
 * with waitFor, whose timeout message reports the last listing read; settings that outlive a test
 * in this JVM are reset in setUp.
 */
package com.beltevia.mlwg3.explorer;

import static com.beltevia.mlwg3.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.beltevia.mlwg3.AppTestSupport;
import com.beltevia.mlwg3.MainActivity;
import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.ShadowUriImageSource;
import com.beltevia.mlwg3.backup.BackupDetailFragment;
import com.beltevia.mlwg3.backup.BackupManager;
import com.beltevia.mlwg3.dialog.FavorDialog;
import com.beltevia.mlwg3.dialog.OptionDialog;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.DeviceType;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.files.SortMode;
import com.beltevia.mlwg3.fileops.FileActionManager;
import com.beltevia.mlwg3.music.AudioPlayer;
import com.beltevia.mlwg3.music.MusicFragment;
import com.beltevia.mlwg3.photo.PhotoFragment;
import com.beltevia.mlwg3.sns.FacebookFragment;
import com.beltevia.mlwg3.view.BaseFragment;
import com.beltevia.video.media.MediaLibrary;
import com.beltevia.video.media.VideoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * The file explorer, driven through the app against the drive stand-in's share
 * (cifs://127.0.0.2/USB_Storage/) and the phone's storage.
 */
@RunWith(RobolectricTestRunner.class)
public class ExplorerTest {
    private final File share = new File(System.getProperty("drive.share"));
    private MainActivity activity;
    private File dir;

    @Before
    public void startApp() throws Exception {
        grantStorage();
        activity = launch();
        // The nanoTime suffix gives each test its own folder, so listings are not mixed with files
        // from other tests or runs in the same share.
        dir = new File(share, "ex" + System.nanoTime());
        // mkdirs returns false if the folder already existed or could not be made; in either case
        // the exact listing checks below would mean nothing, so the test stops here.
        assertTrue(dir.mkdirs());
        // The sort order and the grid/list choice are global and outlive a test in this JVM.
        BackupSettings.getInstance().sortMode = SortMode.NAME;
        BackupSettings.layoutMode = 0;
    }

    @After
    public void stopPlayer() {
        // The player is a singleton, so stopping it keeps a stream opened by one test from
        // carrying into the next.
        AudioPlayer.getInstance().stop();
    }

    // The home page's storage rows open the drive's storage and the phone's storage.
    @Test
    public void browsesDriveStorageFoldersAndThePhone() throws Exception {
        write(new File(dir, "Sub/inner.bin"), 5);
        write(new File(dir, "b.bin"), 3);
        click(activity.findViewById(R.id.v_explorer_usb));
        FileExplorerFragment storage = (FileExplorerFragment) top(activity);
        // The USB row opens the storage root as a cifs URI with a trailing slash, the form that
        // folder URIs take throughout these tests.
        assertEquals("cifs://127.0.0.2/USB_Storage/", storage.location.toString());
        waitFor(() -> titles(storage).contains(dir.getName()));
        // The usage strip shows the share's used space of its capacity.
        TextView usage = (TextView) storage.getView().findViewById(R.id.text_storage_usage);
        // Accepts text such as "1.2 GB/3.4 GB": a used size and a total, each a number with an
        // optional K, M or G before the B.
        assertTrue(usage.getText().toString().matches("[\\d.]+ [KMG]?B/[\\d.]+ [KMG]?B"));
        assertEquals(View.VISIBLE, storage.getView().findViewById(R.id.rl_storage_usage).getVisibility());

        FileExplorerFragment folder = clickRow(storage, dir.getName());
        // Under SortMode.NAME folders come before files, so Sub precedes b.bin.
        waitFor(() -> titles(folder).equals(Arrays.asList("Sub", "b.bin")));
        assertEquals("3 B", subtitle(folder, 1));
        FileExplorerFragment sub = clickRow(folder, "Sub");
        waitFor(() -> titles(sub).equals(Arrays.asList("inner.bin")));
        assertEquals("Sub", ((TextView) sub.getView().findViewById(R.id.label_nav_title)).getText().toString());
        click(sub.getView().findViewById(R.id.nav_back));
        // Back pops the sub-folder's fragment and returns to the very same folder instance, not a
        // rebuilt one.
        assertTrue(top(activity) == folder);

        // The drive's root lists its storages; with one storage it opens that storage at once.
        FileExplorerFragment root = open(activity, new FileExplorerFragment(null, 1));
        waitFor(() -> root.location.toString().equals("cifs://127.0.0.2/USB_Storage/")
                && titles(root).contains(dir.getName()));

        // The phone's storage row opens the folder the settings named at the app's first start.
        File phone = new File(BackupSettings.findStorageByType(DeviceType.OFFLINE).uri.getPath(), "ph" + System.nanoTime());
        write(new File(phone, "note.bin"), 2048);
        // Gives external storage fixed stats of 1000 blocks, 250 free and 250 available, so the
        // usage strip has known numbers to format.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
        // Flag 1 is POP_BACK_STACK_INCLUSIVE, so the whole back stack is popped and the home
        // page's storage rows are shown again.
        activity.getSupportFragmentManager().popBackStackImmediate(null, 1);
        click(activity.findViewById(R.id.v_explorer_device));
        FileExplorerFragment local = (FileExplorerFragment) top(activity);
        waitFor(() -> titles(local).contains(phone.getName()));
        FileExplorerFragment phoneDir = clickRow(local, phone.getName());
        waitFor(() -> titles(phoneDir).equals(Arrays.asList("note.bin")));
        // 2048 bytes divided by 1024 is 2, shown as "2 KB".
        assertEquals("2 KB", subtitle(phoneDir, 0));
        usage = (TextView) phoneDir.getView().findViewById(R.id.text_storage_usage);
        // Only the total is compared, formatted by the same FileUtils call the page uses.
        assertTrue(usage.getText().toString().endsWith("/" + FileUtils.formatSize(FileUtils.getTotalExternalStorage())));
    }

    // A tap opens audio in the player, video in the video player, a picture in the photo
    // viewer, a document through a viewer app (after its download), anything else in details.
    @Test
    public void opensEachTypeInItsViewer() throws Exception {
        // Every name also gets MediaPlayer info for its HTTP URL, so the music and video fragments
        // can prepare the stream instead of failing on an unknown source.
        for (String name : new String[]{"a.mp3", "v.mp4", "p.jpg", "x.bin"}) {
            write(new File(dir, name), 10);
            // The players stream from the drive's HTTP server; MediaPlayer is told the length.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse("http://127.0.0.2:8080/USB_Storage/"
                    + dir.getName() + "/" + name)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // The returned bytes are kept so the downloaded copy can be compared with them byte for
        // byte.
        byte[] pdf = write(new File(dir, "d.pdf"), 70000);
        FileExplorerFragment folder = open(activity, new FileExplorerFragment(driveUri(dir, ""), 1));
        // Five rows: the four files from the loop plus d.pdf.
        waitFor(() -> titles(folder).size() == 5);
        assertTrue(clickRow(folder, "a.mp3") instanceof MusicFragment);
        // back pops the viewer, so the next clickRow acts on the folder again.
        back();
        assertTrue(clickRow(folder, "v.mp4") instanceof VideoFragment);
        back();
        assertTrue(clickRow(folder, "p.jpg") instanceof PhotoFragment);
        back();
        BaseFragment info = clickRow(folder, "x.bin");
        assertTrue(info instanceof FileInfoFragment);
        assertEquals(driveUri(dir, "x.bin"), ((FileInfoFragment) info).fileUri);
        back();
        clickRow(folder, "d.pdf");
        Intent[] view = new Intent[1];
        // The one-slot array lets the lambda keep the intent, because getNextStartedActivity
        // removes it when read.
        waitFor(() -> (view[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("application/pdf", view[0].getType());
        // The document is downloaded into the app cache under its own name before the viewer
        // intent starts; equal bytes show that all 70000 arrived.
        File cached = new File(BackupSettings.getAppCachePath(), "d.pdf");
        assertTrue(Arrays.equals(pdf, Files.readAllBytes(cached.toPath())));
    }

    // The details page shows the file's facts; its share button offers open and email,
    // and a picture's also Facebook and Twitter.
    @Test
    @Config(shadows = ShadowUriImageSource.class)
    public void detailsPageAndShareMenu() throws Exception {
        write(new File(dir, "x.bin"), 1536);
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // A real 8 by 8 JPEG gives the preview section an image to decode through the
        // ShadowUriImageSource named in @Config.
        assertTrue(ImageIO.write(image, "jpg", new File(dir, "p.jpg")));
        FileExplorerFragment folder = open(activity, new FileExplorerFragment(driveUri(dir, ""), 1));
        waitFor(() -> titles(folder).size() == 2);
        FileInfoFragment info = (FileInfoFragment) clickRow(folder, "x.bin");
        // fileItem is filled in the background, and the labels are read only after it is set.
        waitFor(() -> info.fileItem != null);
        View page = info.getView();
        assertEquals("x.bin", label(page, R.id.label_name));
        // 1536 / 1024 = 1.5, shown as "1.5 KB".
        assertEquals("1.5 KB", label(page, R.id.label_size));
        assertEquals(activity.getString(R.string.unknown), label(page, R.id.label_type));
        // The location label is the storage's display name, then ":/", then the path inside the
        // share.
        assertEquals(activity.getString(R.string.usb_drive) + ":/" + dir.getName() + "/x.bin", label(page, R.id.label_location));
        assertFalse(label(page, R.id.label_modifed).isEmpty());
        assertEquals(View.GONE, page.findViewById(R.id.sec_preview).getVisibility());
        // The footer's share button is located by the name of its click listener.
        click(find(activity.findViewById(R.id.view_footer), "FileInfoShareActionListener"));
        assertEquals(Arrays.asList("Open", "Email"), options(activity, "ShareDialog"));
        // Row 0 is Open, which starts an ACTION_VIEW intent.
        choose(activity, "ShareDialog", 0);
        Intent[] view = new Intent[1];
        waitFor(() -> (view[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        back();

        // Opens the picture's details directly, without a row tap, on top of the folder fragment.
        FileActionManager.showFileInfo(driveUri(dir, "p.jpg"), folder);
        FileInfoFragment picture = (FileInfoFragment) top(activity);
        waitFor(() -> picture.fileItem != null);
        assertEquals(View.VISIBLE, picture.getView().findViewById(R.id.sec_preview).getVisibility());
        assertEquals(activity.getString(R.string.photo), label(picture.getView(), R.id.label_type));
        click(find(activity.findViewById(R.id.view_footer), "FileInfoShareActionListener"));
        assertEquals(Arrays.asList("Open", "Email", "Facebook", "Twitter"), options(activity, "ShareDialog"));
        // Row 2 is Facebook; only the last path segment of the photo URI handed to its fragment is
        // compared with the drive URI.
        choose(activity, "ShareDialog", 2);
        waitFor(() -> top(activity) instanceof FacebookFragment);
        assertEquals(driveUri(dir, "p.jpg").getLastPathSegment(), ((FacebookFragment) top(activity)).photoUri.getLastPathSegment());
    }

    // Select all and single rows, sort by size, switch grid and list.
    @Test
    public void selectSortAndSwitchLayout() throws Exception {
        write(new File(dir, "b.bin"), 10);
        write(new File(dir, "a.bin"), 30);
        write(new File(dir, "c.bin"), 20);
        assertTrue(new File(dir, "Sub").mkdir());
        FileExplorerFragment folder = open(activity, new FileExplorerFragment(driveUri(dir, ""), 1));
        // Folders first, then names in order: Sub, a.bin, b.bin, c.bin.
        waitFor(() -> titles(folder).equals(Arrays.asList("Sub", "a.bin", "b.bin", "c.bin")));

        click(find(folder.getView(), "SelectionOnClickListener"));
        View footer = activity.findViewById(R.id.view_footer);
        click(find(footer, "SelectAllClickListener"));
        // Select all includes the folder, so four rows are selected.
        assertEquals(4, folder.getSelectedUris().size());
        // Share needs one file; copy, move and delete take any selection.
        assertFalse(find(footer, "ShareClickListener").isEnabled());
        assertTrue(find(footer, "DeleteClickListener").isEnabled());
        // A second tap on select all clears the selection rather than selecting again, which also
        // disables copy.
        click(find(footer, "SelectAllClickListener"));
        assertEquals(0, folder.getSelectedUris().size());
        assertFalse(find(footer, "CopyClickListener").isEnabled());
        // In selection mode a row tap selects that row instead of opening it.
        clickRow(folder, "c.bin");
        assertEquals(Arrays.asList(driveUri(dir, "c.bin")), folder.getSelectedUris());
        assertTrue(find(footer, "ShareClickListener").isEnabled());
        // A sort in selection mode keeps the same file selected.
        click(find(folder.getView(), "SortClickListener"));
        // Option 2 of the sort dialog sorts by size; the selection still holds c.bin after the
        // rows are reordered.
        choose(activity, "OptionDialog", 2);
        assertEquals(Arrays.asList(driveUri(dir, "c.bin")), folder.getSelectedUris());
        click(find(footer, "SelectionOffClickListener"));
        assertFalse(folder.selectionMode);

        click(find(folder.getView(), "SortClickListener"));
        choose(activity, "OptionDialog", 2);
        // By size the files run largest first, a.bin (30), c.bin (20), b.bin (10); only the first
        // three rows are compared, which leaves Sub's place unchecked.
        assertEquals(Arrays.asList("a.bin", "c.bin", "b.bin"), titles(folder).subList(0, 3));
        click(find(folder.getView(), "SortClickListener"));
        // Option 0 returns to name order with the folder first.
        choose(activity, "OptionDialog", 0);
        assertEquals(Arrays.asList("Sub", "a.bin", "b.bin", "c.bin"), titles(folder));

        // row builds a fresh view from the adapter, so its class shows which layout the adapter
        // uses at that moment.
        SwipeGridView grid = folder.fileList;
        assertTrue(row(folder, 0) instanceof FileListItemView);
        click(find(folder.getView(), "ViewModeClickListener"));
        assertTrue(row(folder, 0) instanceof FileGridItemView);
        // Grid mode uses more than one column; list mode uses exactly one.
        assertTrue(grid.getNumColumns() > 1);
        click(find(folder.getView(), "ViewModeClickListener"));
        assertTrue(row(folder, 0) instanceof FileListItemView);
        assertEquals(1, grid.getNumColumns());
    }

    // A pull down shows the search box; a search lists matching names from every level
    // below, and a result opens as the file it names, on the drive and on the phone.
    @Test
    public void searchFindsFilesByName() throws Exception {
        write(new File(dir, "Sub/Deep/Holiday photos.bin"), 4);
        write(new File(dir, "holiday.bin"), 4);
        write(new File(dir, "other.bin"), 4);
        // Opened at Sub/, whose only entry is the folder Deep.
        FileExplorerFragment folder = open(activity, new FileExplorerFragment(driveUri(dir, "Sub/"), 1));
        waitFor(() -> titles(folder).equals(Arrays.asList("Deep")));
        // Searching below a storage's root: results still open as themselves.
        assertEquals(Arrays.asList("Holiday photos.bin"), search(folder, "HOLIDAY ph"));
        FileInfoFragment info = (FileInfoFragment) clickRow(folder, "Holiday photos.bin");
        // The result's URI carries the full path from the share, with the space encoded as %20.
        assertEquals(driveUri(dir, "Sub/Deep/Holiday%20photos.bin"), info.fileUri);
        back();
        // Tapping the search button again leaves search mode and brings back the folder's own
        // listing.
        click(folder.searchButton);
        assertFalse(folder.isSearchMode());
        assertEquals(Arrays.asList("Deep"), titles(folder));

        File phone = new File(Environment.getExternalStorageDirectory(), "ps" + System.nanoTime());
        write(new File(phone, "A/holiday.bin"), 4);
        // The trailing slash gives the phone folder the same form as the drive's folder URIs.
        FileExplorerFragment local = open(activity, new FileExplorerFragment(Uri.parse(Uri.fromFile(phone) + "/"), 1));
        waitFor(() -> titles(local).equals(Arrays.asList("A")));
        assertEquals(Arrays.asList("holiday.bin"), search(local, "holi"));
        info = (FileInfoFragment) clickRow(local, "holiday.bin");
        // On the phone a result opens as a plain file URI.
        assertEquals(Uri.fromFile(new File(phone, "A/holiday.bin")), info.fileUri);
    }

    // The row's "more" icon opens its action menu; a swipe on an audio row offers the
    // favourite toggle.
    @Test
    public void itemMenuAndFavourite() throws Exception {
        write(new File(dir, "song.mp3"), 10);
        write(new File(dir, "x.bin"), 10);
        FileExplorerFragment folder = open(activity, new FileExplorerFragment(driveUri(dir, ""), 1));
        // Waits for both adapter rows and for their laid-out child views, since getChildAt needs
        // the latter.
        waitFor(() -> titles(folder).size() == 2 && folder.fileList.getChildCount() == 2);

        // Child 1 is x.bin, because song.mp3 sorts first by name.
        FileListItemView fileRow = (FileListItemView) folder.fileList.getChildAt(1);
        click(fileRow.findViewById(R.id.cell_iv_action));
        // An ordinary file's menu has buttons tagged 1, 2, 4, 8, 16 and 0x1000; the button at
        // index 4, tagged 16, opens the details page.
        assertEquals(Arrays.asList(1, 2, 4, 8, 16, 0x1000), menuTags(fileRow));
        click(fileRow.menu.buttonBar.getChildAt(4));
        assertEquals(driveUri(dir, "x.bin"), ((FileInfoFragment) top(activity)).fileUri);
        back();

        FileListItemView songRow = (FileListItemView) folder.fileList.getChildAt(0);
        Uri song = driveUri(dir, "song.mp3");
        swipeLeft(folder.fileList, songRow);
        // A swipe on the audio row offers a single button, tagged 0x100 while the song is not a
        // favourite and 0x200 once it is.
        assertEquals(Arrays.asList(0x100), menuTags(songRow));
        click(songRow.menu.buttonBar.getChildAt(0));
        // The tap adds the song to the media library's playlist and shows FavorDialog.
        assertTrue(MediaLibrary.getInstance().isInPlaylist(song));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("FavorDialog") instanceof FavorDialog);
        // The dialog must close and the row finish swiping before the second swipe begins.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("FavorDialog") == null
                && !songRow.swiping);
        swipeLeft(folder.fileList, songRow);
        assertEquals(Arrays.asList(0x200), menuTags(songRow));
        click(songRow.menu.buttonBar.getChildAt(0));
        assertFalse(MediaLibrary.getInstance().isInPlaylist(song));
    }

    // The backup picker offers the drive's storages (not the phone) and saves the folder
    // picked; the restore picker shows only contacts files and hands on the one tapped.
    @Test
    public void pickersForBackupFolderAndRestoreFile() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        write(new File(dir, "Contacts_1.vcf"), 10);
        write(new File(dir, "notes.bin"), 10);
        String usb = activity.getString(R.string.usb_drive);
        click(activity.findViewById(R.id.v_backup_contact));
        // The backup section opens a folder picker whose root lists only the drive's storages, so
        // the phone does not appear.
        click(top(activity).getView().findViewById(R.id.sec_backup));
        waitFor(() -> top(activity) instanceof FileExplorerFragment);
        FileExplorerFragment picker = (FileExplorerFragment) top(activity);
        waitFor(() -> titles(picker).equals(Arrays.asList(usb)));
        View ok = activity.findViewById(R.id.picker_button_confirm);
        // Confirm starts disabled at the storage list.
        assertFalse(ok.isEnabled());
        FileExplorerFragment storage = clickRow(picker, usb);
        waitFor(() -> titles(storage).contains(dir.getName()));
        FileExplorerFragment folder = clickRow(storage, dir.getName());
        waitFor(() -> titles(folder).size() == 2);
        // Confirming saves the folder now shown as contactUri and returns to the backup detail
        // page; the wait also lets any contact backup finish.
        click(activity.findViewById(R.id.picker_button_confirm));
        assertEquals(driveUri(dir, ""), BackupSettings.getInstance().contactUri);
        waitFor(() -> top(activity) instanceof BackupDetailFragment && !BackupManager.getInstance().contactBackupRunning);

        // Returns to the home page before the restore flow begins.
        activity.getSupportFragmentManager().popBackStackImmediate(null, 1);
        click(activity.findViewById(R.id.v_backup_contact));
        click(top(activity).getView().findViewById(R.id.sec_restore));
        waitFor(() -> top(activity) instanceof FileExplorerFragment);
        FileExplorerFragment root = (FileExplorerFragment) top(activity);
        waitFor(() -> titles(root).contains(usb));
        FileExplorerFragment drive = clickRow(root, usb);
        waitFor(() -> titles(drive).contains(dir.getName()));
        FileExplorerFragment restore = clickRow(drive, dir.getName());
        waitFor(() -> titles(restore).contains("Contacts_1.vcf"));
        // The restore picker lists only contacts files, so notes.bin is absent from the same
        // folder.
        assertFalse(titles(restore).contains("notes.bin"));
        assertFalse(activity.findViewById(R.id.picker_button_confirm).isEnabled());
        clickRow(restore, "Contacts_1.vcf");
        // Picking a file enables confirm, which then hands the file on and returns to the backup
        // detail page.
        assertTrue(activity.findViewById(R.id.picker_button_confirm).isEnabled());
        click(activity.findViewById(R.id.picker_button_confirm));
        waitFor(() -> top(activity) instanceof BackupDetailFragment);
    }

    // ---- helpers -----------------------------------------------------------------------------

    private List<String> search(FileExplorerFragment explorer, String text) {
        // A downward drag from near the top of the list, from y 5 to y 400, reveals the search
        // section.
        MotionEvent down = event(MotionEvent.ACTION_DOWN, 50, 5);
        explorer.fileList.onTouchEvent(down);
        explorer.fileList.onTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 80));
        explorer.fileList.onTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 400));
        explorer.fileList.onTouchEvent(event(MotionEvent.ACTION_UP, 50, 400));
        idle();
        assertEquals(View.VISIBLE, explorer.searchSection.getVisibility());
        explorer.searchText.requestFocus();
        // Search mode holds once the search field has focus.
        assertTrue(explorer.isSearchMode());
        explorer.searchText.setText(text);
        // The IME search action starts the search; waiting until searching is false makes the
        // titles read the results.
        explorer.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> !explorer.searching);
        return titles(explorer);
    }

    private static void swipeLeft(SwipeGridView grid, View row) {
        // Swipes across the row's vertical middle from x 300 to x 50, a leftward drag of 250
        // pixels.
        int y = row.getTop() + row.getHeight() / 2;
        grid.onTouchEvent(event(MotionEvent.ACTION_DOWN, 300, y));
        grid.onTouchEvent(event(MotionEvent.ACTION_MOVE, 200, y));
        grid.onTouchEvent(event(MotionEvent.ACTION_MOVE, 50, y));
        grid.onTouchEvent(event(MotionEvent.ACTION_UP, 50, y));
        idle();
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal, with meta state 0; the events go straight to the
        // grid's onTouchEvent, not through view dispatch.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    private static List<Integer> menuTags(FileListItemView row) {
        List<Integer> tags = new ArrayList<Integer>();
        for (int i = 0; i < row.menu.buttonBar.getChildCount(); i++) {
            tags.add((Integer) row.menu.buttonBar.getChildAt(i).getTag());
        }
        return tags;
    }

    private void back() {
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
    }

    private static View row(FileExplorerFragment explorer, int position) {
        // A null convertView makes the adapter inflate a fresh row, so reads never depend on
        // recycled or offscreen views.
        return explorer.adapter.getView(position, null, explorer.fileList);
    }

    /**
     * Last listing read by titles, kept only for the timeout message in waitFor.
     */
    private static List<String> shown;

    private static List<String> titles(FileExplorerFragment explorer) {
        List<String> titles = new ArrayList<String>();
        // While the adapter is still null, before the listing has loaded, the result is an empty
        // list rather than a failure.
        for (int i = 0; explorer.adapter != null && i < explorer.adapter.getCount(); i++) {
            titles.add(label(row(explorer, i), R.id.cell_label_title));
        }
        shown = titles;
        return titles;
    }

    private static String subtitle(FileExplorerFragment explorer, int position) {
        return label(row(explorer, position), R.id.cell_label_subtitle);
    }

    @SuppressWarnings("unchecked")
    private <T extends BaseFragment> T clickRow(FileExplorerFragment explorer, String title) {
        int position = titles(explorer).indexOf(title);
        assertTrue(title, position >= 0);
        // Goes through the grid's own item click handling; whatever fragment is on top afterwards
        // is returned, which is still the same explorer when the tap only selects a row or starts
        // a download.
        explorer.fileList.clickItem(row(explorer, position), position);
        return (T) top(activity);
    }

    private static void waitFor(Callable<Boolean> condition) {
        // The message is built on timeout, so it shows the listing as titles last saw it.
        AppTestSupport.waitFor(condition, () -> "timed out; last listing " + shown);
    }
}
