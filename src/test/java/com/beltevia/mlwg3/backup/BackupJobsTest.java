/*
 * Drives the app's backup and restore flows through its own screens and checks the results as
 * files in the drive's share folder and as rows kept by the provider classes nested here. Before
 * each test, shared static state is reset, the media provider and permissions are set up, the app
 * is launched and a fresh, uniquely named folder is made on the share. Each test taps through a
 * Backup row, its choice page and the folder picker (pickFolder). It then waits until the detail
 * page is on top and the matching BackupManager running flag is cleared before reading results.
 * The providers' static lists are the data the app reads and writes, and Media's gate latch can
 * hold a camera job at its first media query.
 */
package com.beltevia.mlwg3.backup;

import static com.beltevia.mlwg3.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.beltevia.mlwg3.MainActivity;
import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.dialog.MessageDialog;
import com.beltevia.mlwg3.dialog.OneKeyBackupDialog;
import com.beltevia.mlwg3.explorer.FileExplorerFragment;
import com.beltevia.mlwg3.files.BackupSettings;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/**
 * Backup and restore jobs run through the app against the drive stand-in's share
 * (cifs://127.0.0.2/USB_Storage/). The phone's media, contacts and calendar providers are small
 * in-memory test providers.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {
    /**
     * Read from the drive.share system property; if it is unset, new File(null) throws
     * NullPointerException and no test can start. Tests verify results by reading this directory
     * directly.
     */
    private final File share = new File(System.getProperty("drive.share"));
    private MainActivity activity;
    /**
     * A per-test folder on the share; every backup in a test goes into it, so dir.list() counts
     * only that test's files.
     */
    private File dir;
    /**
     * The phone's camera folder for this test; it is not created here but by write() when the
     * first photo is saved.
     */
    private File phone;

    @Before
    public void startApp() throws Exception {
        // Static, so a manager left from an earlier test in the same run would keep its running
        // and paused flags; cleared here.
        BackupManager.instance = null;
        Media.images.clear();
        Media.videos.clear();
        // Without a gate, Media queries answer at once.
        Media.gate = null;
        // Registered under the authority media, which is MediaStore's, so the app's media queries
        // and inserts land in Media's lists.
        Robolectric.setupContentProvider(Media.class, "media");
        // Granted before launch so every Backup row opens directly; choicePageAndRefusedPermission
        // withdraws one later to reach the refusal path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        activity = launch();
        dir = new File(share, "bk" + System.nanoTime());
        // mkdirs returning true shows the folder is new and therefore empty.
        assertTrue(dir.mkdirs());
        phone = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera" + System.nanoTime());
    }

    // A home page Backup row opens the choice page for its type; a refused permission shows
    // why instead.
    @Test
    public void choicePageAndRefusedPermission() throws Exception {
        // With the calendar permissions granted, the row goes straight to the choice page.
        click(activity.findViewById(R.id.v_backup_calendar));
        assertTrue(top(activity) instanceof BackupRestoreFragment);
        assertEquals(activity.getString(R.string.backup_restore_calendar), label(top(activity).getView(), R.id.label_nav_title));
        // Back to the home page so the contacts row below can be tapped.
        click(top(activity).getView().findViewById(R.id.nav_back));

        // With WRITE_CONTACTS refused, tapping the contacts row asks for permissions instead of
        // opening the choice page.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_CONTACTS);
        click(activity.findViewById(R.id.v_backup_contact));
        assertFalse(top(activity) instanceof BackupRestoreFragment);
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // Robolectric shows no system prompt, so the answer is delivered by hand with the
        // request's own code: read granted, write refused.
        activity.onRequestPermissionsResult(code, new String[] {Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS}, new int[] {PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED});
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MessageDialog") != null);
        MessageDialog dialog = (MessageDialog) activity.getSupportFragmentManager().findFragmentByTag("MessageDialog");
        // Idle once more so the dialog's view is laid out before its message is read.
        idle();
        assertEquals(activity.getString(R.string.permission_contacts_denied), label(dialog.getView(), R.id.dlg_message));
    }

    // The camera roll's new pictures and videos are copied into CameraBackup/ with one empty
    // db marker each; a second copy of the same content is skipped.
    @Test
    public void backsUpCameraRoll() throws Exception {
        // photo() seeds Random with the size, so these three files differ only because their sizes
        // differ.
        byte[] big = photo("IMG_1.jpg", 150000, Media.images);
        byte[] small = photo("IMG_2.jpg", 500, Media.images);
        byte[] clip = photo("VID_1.mp4", 70000, Media.videos);
        // An exact copy of IMG_1's bytes under another name; the app must skip it, so no
        // IMG_1_copy.jpg appears on the share.
        Files.write(new File(phone, "IMG_1_copy.jpg").toPath(), big);
        Media.images.add(new File(phone, "IMG_1_copy.jpg").getPath());
        // Another picture of the same name from another folder keeps its own copy.
        byte[] other = new byte[600];
        new Random(1).nextBytes(other);
        write(new File(phone, "Other/IMG_2.jpg"), other);
        Media.images.add(new File(phone, "Other/IMG_2.jpg").getPath());

        // pickFolder confirms dir, which starts the camera backup.
        pickFolder(R.id.v_backup_camera, R.id.sec_backup);
        waitFor(() -> top(activity) instanceof BackupDetailFragment && !BackupManager.getInstance().cameraBackupRunning);
        File backup = new File(dir, "CameraBackup");
        assertArrayEquals(big, Files.readAllBytes(new File(backup, "IMG_1.jpg").toPath()));
        assertArrayEquals(small, Files.readAllBytes(new File(backup, "IMG_2.jpg").toPath()));
        assertArrayEquals(clip, Files.readAllBytes(new File(backup, "VID_1.mp4").toPath()));
        assertFalse(new File(backup, "IMG_1_copy.jpg").exists());
        // The second IMG_2.jpg differs from the first, so it is stored under its own MD5 and a
        // dash in front of the name.
        assertArrayEquals(other, Files.readAllBytes(new File(backup, md5(other) + "-IMG_2.jpg").toPath()));
        List<String> markers = Arrays.asList(new File(backup, "db").list());
        // Four markers, one for each stored file (IMG_1, IMG_2, VID_1 and the MD5-prefixed IMG_2);
        // the skipped copy adds none.
        assertEquals(4, markers.size());
        // A marker name is fingerprint, size and stored name plus .bak; for the 500-byte IMG_2
        // that is md5(small)-500-IMG_2.jpg.bak.
        assertTrue(markers.contains(md5(small) + "-500-IMG_2.jpg.bak"));
        // Here the stored name already carries the MD5, so the hash appears twice:
        // md5(other)-600-md5(other)-IMG_2.jpg.bak.
        assertTrue(markers.contains(md5(other) + "-600-" + md5(other) + "-IMG_2.jpg.bak"));
        // The 150000-byte file's fingerprint is only required to be 32 hex digits; if no marker
        // matches, the lookup yields the string "none", which the list lacks, so the assertion
        // fails.
        assertTrue(markers.contains(markers.stream().filter(m -> m.matches("[0-9a-f]{32}-150000-IMG_1\\.jpg\\.bak"))
                .findFirst().orElse("none")));
        // File.list() has no set order, but every marker should be empty, so any one of them
        // serves.
        assertEquals(0, new File(backup, "db/" + markers.get(0)).length());
        // The picked folder is remembered as the camera roll's target.
        assertEquals(driveUri(dir, ""), BackupSettings.getInstance().cameraRollUri);
    }

    // The footer's Backup tab, after the one-key hint, backs up into the saved folder; with no
    // such folder on the drive it opens the folder picker instead.
    @Test
    public void oneKeyBackupFromFooter() throws Exception {
        byte[] data = photo("IMG_9.jpg", 3000, Media.images);
        // Hint on and a saved folder that exists, so the tab shows the one-key dialog and then
        // backs up without the picker.
        BackupSettings.getInstance().showBackupHint = true;
        BackupSettings.getInstance().cameraRollUri = driveUri(dir, "");
        // The tab is enabled once discovery has listed a drive storage.
        waitFor(() -> backupTab().isEnabled());
        click(backupTab());
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("OneKeyBackupDialog") != null);
        OneKeyBackupDialog hint = (OneKeyBackupDialog) activity.getSupportFragmentManager().findFragmentByTag("OneKeyBackupDialog");
        idle();
        click(hint.getView().findViewById(R.id.dlg_ok));
        // Tapping OK backs up straight into the saved folder, with no picker in between.
        waitFor(() -> top(activity) instanceof BackupDetailFragment && !BackupManager.getInstance().cameraBackupRunning);
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "CameraBackup/IMG_9.jpg").toPath()));

        // 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so with a null name every entry is
        // popped, back to the home page.
        activity.getSupportFragmentManager().popBackStackImmediate(null, 1);
        BackupSettings.getInstance().showBackupHint = false;
        // No hint this time, and a subfolder that was never created, so the tab falls back to the
        // folder picker.
        BackupSettings.getInstance().cameraRollUri = driveUri(dir, "gone/");
        Thread.sleep(600);
        click(backupTab());
        waitFor(() -> top(activity) instanceof FileExplorerFragment);
        assertEquals(18 | 2048, ((FileExplorerFragment) top(activity)).fileType);
    }

    // Contacts go into one Contacts_<time>.vcf, whole even when longer than one 61,440-byte
    // write or when a card's length is unknown.
    @Test
    public void backsUpContacts() throws Exception {
        Contacts.cards.clear();
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        StringBuilder expected = new StringBuilder();
        // Each card is 30057 characters (39 for the BEGIN, VERSION and FN lines, 5+30000+2 for
        // NOTE, 11 for END), all ASCII. With the blank line after each, the expected file is 3 ×
        // 30059 = 90177 bytes, well over one 61,440-byte write.
        for (int i = 0; i < 3; i++) {
            char[] note = new char[30000];
            Arrays.fill(note, (char) ('a' + i));
            String card = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Person " + i + "\r\nNOTE:" + new String(note) + "\r\nEND:VCARD\r\n";
            // Card i is listed under the lookup key key0, key1 or key2, and Contacts reports an
            // unknown length for odd i, so card 1 takes that path.
            Contacts.cards.add(card);
            // Each card is expected to be followed by an extra CRLF in the saved file.
            expected.append(card).append("\r\n");
        }
        pickFolder(R.id.v_backup_contact, R.id.sec_backup);
        waitFor(() -> top(activity) instanceof BackupDetailFragment && !BackupManager.getInstance().contactBackupRunning);
        String[] files = dir.list();
        assertEquals(1, files.length);
        // One file only, named Contacts_ plus 14 digits; the assertion message shows the name
        // found.
        assertTrue(files[0], files[0].matches("Contacts_\\d{14}\\.vcf"));
        assertEquals(expected.toString(), new String(Files.readAllBytes(new File(dir, files[0]).toPath()), "UTF-8"));
        assertEquals(driveUri(dir, ""), BackupSettings.getInstance().contactUri);

        // A folder gone by the time the file is written records no backup time.
        activity.getSupportFragmentManager().popBackStackImmediate(null, 1);
        BackupSettings.getInstance().contactBackupTime = null;
        dir = new File(share, "bk" + System.nanoTime());
        assertTrue(dir.mkdirs());
        // Stops in the picker with dir open, so the folder can be removed before confirming.
        pickFolder(R.id.v_backup_contact, R.id.sec_backup, false);
        // delete() succeeds only because the folder is still empty.
        assertTrue(dir.delete());
        click(activity.findViewById(R.id.picker_button_confirm));
        waitFor(() -> top(activity) instanceof BackupDetailFragment && !BackupManager.getInstance().contactBackupRunning);
        // The failed write leaves contactBackupTime at the null set above.
        assertNull(BackupSettings.getInstance().contactBackupTime);
    }

    // Visible events go into one Calendar_<time>.aca (a JSON list).
    @Test
    public void backsUpCalendar() throws Exception {
        Calendar.events.clear();
        // com.android.calendar is the calendar provider's authority, so the app's event queries
        // reach Calendar.
        Robolectric.setupContentProvider(Calendar.class, "com.android.calendar");
        Calendar.events.add(event("Dentist", 1700000000000L));
        Calendar.events.add(event("Trip", 1710000000000L));
        pickFolder(R.id.v_backup_calendar, R.id.sec_backup);
        waitFor(() -> top(activity) instanceof BackupDetailFragment && !BackupManager.getInstance().calendarBackupRunning);
        String[] files = dir.list();
        assertEquals(1, files.length);
        assertTrue(files[0], files[0].matches("Calendar_\\d{14}\\.aca"));
        // Parsed as raw Gson maps: each saved event is an object whose entityValues holds its
        // columns, kept in provider order, so index 1 is Trip.
        List<?> saved = new Gson().fromJson(new String(Files.readAllBytes(new File(dir, files[0]).toPath()), "UTF-8"), List.class);
        assertEquals(2, saved.size());
        assertTrue(((Map<?, ?>) saved.get(1)).get("entityValues").toString().contains("Trip"));
        // A successful write records the backup time, unlike the contacts case with a vanished
        // folder.
        assertNotNull(BackupSettings.getInstance().calendarBackupTime);
    }

    // A restore downloads every backed-up file the phone lacks into DCIM/MobileLite and adds
    // it to the media library; one the phone still has (same fingerprint) is skipped.
    @Test
    public void restoresCameraRoll() throws Exception {
        // IMG_5 is on the phone (in Media.images) and on the share with a marker whose MD5 and
        // size 800 match it, so the restore skips it.
        byte[] kept = photo("IMG_5.jpg", 800, Media.images);
        // IMG_4 exists only on the share; nothing on the phone has its fingerprint, so it is
        // downloaded.
        byte[] lost = new byte[200000];
        new Random(7).nextBytes(lost);
        write(new File(dir, "CameraBackup/IMG_4.jpg"), lost);
        write(new File(dir, "CameraBackup/IMG_5.jpg"), kept);
        write(new File(dir, "CameraBackup/db/0123456789abcdef0123456789abcdef-200000-IMG_4.jpg.bak"), new byte[0]);
        write(new File(dir, "CameraBackup/db/" + md5(kept) + "-800-IMG_5.jpg.bak"), new byte[0]);
        // Clears the scanner record of earlier tests, so the saved paths checked below come from
        // this restore.
        ShadowMediaScannerConnection.reset();

        pickFolder(R.id.v_backup_camera, R.id.sec_restore);
        waitFor(() -> top(activity) instanceof BackupDetailFragment && !BackupManager.getInstance().cameraRestoreRunning);
        File restored = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MobileLite");
        assertArrayEquals(lost, Files.readAllBytes(new File(restored, "IMG_4.jpg").toPath()));
        assertFalse(new File(restored, "IMG_5.jpg").exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(restored, "IMG_4.jpg").toString()));
        // Present only through the app's MediaStore insert, which Media.insert turns into a new
        // entry with the _data path.
        assertTrue(Media.images.contains(new File(restored, "IMG_4.jpg").getPath()));
    }

    // A contacts restore downloads the picked .vcf and hands it to the contacts app.
    @Test
    public void restoresContacts() throws Exception {
        byte[] card = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann\r\nTEL:123\r\nEND:VCARD\r\n".getBytes("UTF-8");
        write(new File(dir, "Contacts_20240101120000.vcf"), card);
        // Without confirm, pickFolder leaves the picker inside dir so a file in it can be chosen.
        FileExplorerFragment folder = pickFolder(R.id.v_backup_contact, R.id.sec_restore, false);
        waitFor(() -> titles(folder).contains("Contacts_20240101120000.vcf"));
        // The folder holds only this file, so the first title is it.
        clickRow(activity, folder, titles(folder).get(0));
        click(activity.findViewById(R.id.picker_button_confirm));
        // A one-element array lets the lambda store the intent, since a captured local must be
        // effectively final.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each poll sees only intents not
        // yet looked at.
        waitFor(() -> (started[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("text/x-vcard", started[0].getType());
        // The downloaded copy goes out as a content: URI of the app's FileProvider, readable by the
        // contacts app.
        File copy = new File(BackupSettings.getAppCachePath(), "Contact.vcf");
        assertEquals("content", started[0].getData().getScheme());
        assertTrue(started[0].getData().getPath().endsWith(copy.getCanonicalPath()));
        // Without the read grant the contacts app could not open the content: URI.
        assertTrue((started[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(card, Files.readAllBytes(copy.toPath()));
    }

    // A calendar restore inserts the saved events again as new rows.
    @Test
    public void restoresCalendar() throws Exception {
        Calendar.events.clear();
        Calendar.inserted.clear();
        Robolectric.setupContentProvider(Calendar.class, "com.android.calendar");
        // Each saved event is a map with its columns as JSON under entityValues and an empty
        // subValues list.
        List<Map<String, String>> saved = new ArrayList<>();
        for (ContentValues v : Arrays.asList(event("Dentist", 1700000000000L), event("Trip", 1710000000000L))) {
            Map<String, String> item = new java.util.HashMap<>();
            item.put("entityValues", new Gson().toJson(v));
            item.put("subValues", "[]");
            saved.add(item);
        }
        write(new File(dir, "Calendar_20240101120000.aca"), new Gson().toJson(saved).getBytes("UTF-8"));
        FileExplorerFragment folder = pickFolder(R.id.v_backup_calendar, R.id.sec_restore, false);
        waitFor(() -> titles(folder).contains("Calendar_20240101120000.aca"));
        // The only file in dir, so the picker's first row is it.
        clickRow(activity, folder, titles(folder).get(0));
        click(activity.findViewById(R.id.picker_button_confirm));
        waitFor(() -> top(activity) instanceof BackupDetailFragment && !BackupManager.getInstance().calendarRestoreRunning);
        // One insert per saved event, in order, so index 1 is Trip.
        assertEquals(2, Calendar.inserted.size());
        ContentValues trip = Calendar.inserted.get(1);
        assertEquals("Trip", trip.getAsString("title"));
        assertEquals(Long.valueOf(1710000000000L), trip.getAsLong("dtstart"));
        // The restored row drops _id and dirty, so it goes in as a new event rather than carrying
        // the saved id.
        assertFalse(trip.containsKey("_id"));
        assertFalse(trip.containsKey("dirty"));
    }

    // The detail page shows the task's state, pauses and resumes a camera backup, shows done
    // and closes back past the pickers.
    @Test
    public void detailPagePausesResumesAndCloses() throws Exception {
        byte[] data = photo("IMG_7.jpg", 90000, Media.images);
        // A closed latch makes Media.query block, holding the backup at its analysis step until
        // countDown.
        Media.gate = new CountDownLatch(1);
        pickFolder(R.id.v_backup_camera, R.id.sec_backup);
        waitFor(() -> top(activity) instanceof BackupDetailFragment);
        View page = top(activity).getView();
        // The status reads analyzing while the app waits on the gated query.
        waitFor(() -> label(page, R.id.label_status).equals(activity.getString(R.string.analyzing)));
        ImageView pause = (ImageView) page.findViewById(R.id.button_pause);
        // Paused while the job is blocked; the flag and the icon change at once.
        click(pause);
        assertTrue(BackupManager.getInstance().paused);
        assertEquals(R.drawable.b_3_continue, shadowOf(pause.getDrawable()).getCreatedFromResId());
        Media.gate.countDown();
        // Real time for the released job thread to reach the pause, then idle for posted UI work;
        // the job must still be running with nothing copied yet.
        Thread.sleep(1000);
        idle();
        assertTrue(BackupManager.getInstance().cameraBackupRunning);
        assertFalse(new File(dir, "CameraBackup/IMG_7.jpg").exists());

        // Tapping again resumes the job and brings back the pause icon.
        click(pause);
        assertEquals(R.drawable.b_3_pause, shadowOf(pause.getDrawable()).getCreatedFromResId());
        waitFor(() -> !BackupManager.getInstance().cameraBackupRunning);
        idle();
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "CameraBackup/IMG_7.jpg").toPath()));
        assertEquals(activity.getString(R.string.done), label(page, R.id.label_status));
        // A finished job leaves the bar at 10000.
        assertEquals(10000, ((ProgressBar) page.findViewById(R.id.pb_progress)).getProgress());
        assertEquals(R.drawable.b_3_choose_push, shadowOf(pause.getDrawable()).getCreatedFromResId());
        click(page.findViewById(R.id.button_close));
        assertTrue(top(activity) instanceof BackupRestoreFragment);
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** Opens a Backup row's choice page, taps backup or restore and walks the picker into dir. */
    private FileExplorerFragment pickFolder(int row, int choice, boolean confirm) {
        // row opens the choice page; choice is its backup or restore button (sec_backup or
        // sec_restore).
        click(activity.findViewById(row));
        click(top(activity).getView().findViewById(choice));
        waitFor(() -> top(activity) instanceof FileExplorerFragment);
        String usb = activity.getString(R.string.usb_drive);
        // Waits for the drive's entry, named by R.string.usb_drive, then opens it and waits for
        // dir's name to be listed before opening dir.
        waitFor(() -> titles((FileExplorerFragment) top(activity)).contains(usb));
        FileExplorerFragment storage = clickRow(activity, (FileExplorerFragment) top(activity), usb);
        waitFor(() -> titles(storage).contains(dir.getName()));
        FileExplorerFragment folder = clickRow(activity, storage, dir.getName());
        // Backup tests confirm at once; restore tests and the vanished-folder case pass false to
        // act inside the folder first.
        if (confirm) {
            click(activity.findViewById(R.id.picker_button_confirm));
        }
        return folder;
    }

    private void pickFolder(int row, int choice) {
        pickFolder(row, choice, true);
    }

    private View backupTab() {
        ViewGroup footer = (ViewGroup) activity.findViewById(R.id.view_footer);
        for (int i = 0; i < footer.getChildCount(); i++) {
            View tab = footer.getChildAt(i);
            View.OnClickListener l = shadowOf(tab).getOnClickListener();
            // The tab is recognised by its click listener's class name, so renaming
            // FooterBackupClickListener breaks this lookup; no match ends the test with an
            // AssertionError.
            if (l != null && l.getClass().getSimpleName().equals("FooterBackupClickListener")) {
                return tab;
            }
        }
        throw new AssertionError("no backup tab");
    }

    private byte[] photo(String name, int size, List<String> table) throws Exception {
        byte[] data = new byte[size];
        // Seeded with the size, so equal sizes give equal bytes: a second 500-byte photo would
        // duplicate IMG_2's content.
        new Random(size).nextBytes(data);
        File file = new File(phone, name);
        write(file, data);
        // Registers the path in images or videos so Media lists it.
        table.add(file.getPath());
        return data;
    }

    private static ContentValues event(String title, long start) {
        ContentValues v = new ContentValues();
        // The id is the start in whole seconds, e.g. 1700000000000 gives 1700000000; the restore
        // test checks that _id and dirty are dropped.
        v.put("_id", start / 1000);
        v.put("calendar_id", 1);
        v.put("title", title);
        v.put("dtstart", start);
        // Events last one hour (3,600,000 ms).
        v.put("dtend", start + 3600000L);
        v.put("eventTimezone", "UTC");
        v.put("dirty", 0);
        return v;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // Two lower-case hex digits per byte give the 32-character form that the marker names
            // and the [0-9a-f]{32} pattern use.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void write(File file, byte[] data) throws Exception {
        // Creates missing parents, such as the phone's camera folder or CameraBackup/db, and
        // overwrites an existing file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    // ---- the phone's providers ---------------------------------------------------------------

    /** MediaStore: images and videos as (_id, _data) rows; inserts are kept as rows too. */
    public static class Media extends Rows {
        static final List<String> images = new ArrayList<>();
        static final List<String> videos = new ArrayList<>();
        /**
         * volatile because the test sets and releases it while the app's query runs on another
         * thread.
         */
        static volatile CountDownLatch gate;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            try {
                if (gate != null) {
                    // Blocks whichever thread runs the query until the latch is counted down.
                    gate.await();
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Video URIs carry /video/ in their path; every other URI is served from images.
            List<String> table = uri.getPath().contains("/video/") ? videos : images;
            MatrixCursor c = new MatrixCursor(projection == null ? new String[] {"_id", "_data"} : projection);
            // Selection, arguments and order are ignored: every entry of the table becomes a row.
            for (int i = 0; i < table.size(); i++) {
                Object[] row = new Object[c.getColumnCount()];
                for (int j = 0; j < row.length; j++) {
                    // The _data column gets the file path and every other requested column the
                    // 1-based row number as a long, so _id runs 1, 2, 3 and any extra column gets
                    // that same number.
                    row[j] = c.getColumnName(j).equals("_data") ? table.get(i) : (Object) (long) (i + 1);
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<String> table = uri.getPath().contains("/video/") ? videos : images;
            table.add(values.getAsString("_data"));
            // The returned id is the new list size, matching the 1-based id that query gives the
            // row.
            return ContentUris.withAppendedId(uri, table.size());
        }
    }

    /** Contacts: one phone row per card, and each card's vCard through CONTENT_VCARD_URI. */
    public static class Contacts extends Rows {
        static final List<String> cards = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI and projection are ignored: every query gets these three columns and one row
            // per card.
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "lookup", "data1"});
            for (int i = 0; i < cards.size(); i++) {
                // The lookup key key0, key1 and so on is what openAssetFile later reads back from
                // the URI's last segment as a card index.
                c.addRow(new Object[] {i + 1, "key" + i, "555-000" + i});
            }
            return c;
        }

        @Override
        public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
            try {
                File f = File.createTempFile("card", ".vcf");
                String key = uri.getLastPathSegment();
                // substring(3) drops the key prefix, so key2 reads card 2; the card is written to
                // a fresh temporary file served read-only.
                Files.write(f.toPath(), cards.get(Integer.parseInt(key.substring(3))).getBytes("UTF-8"));
                // As on a phone, a card's length may be unknown.
                long length = Integer.parseInt(key.substring(3)) % 2 == 0 ? f.length() : AssetFileDescriptor.UNKNOWN_LENGTH;
                return new AssetFileDescriptor(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY), 0, length);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Calendar: events (the sub-tables are empty); inserted events are kept. */
    public static class Calendar extends Rows {
        static final List<ContentValues> events = new ArrayList<>();
        static final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = {"_id", "calendar_id", "title", "dtstart", "dtend", "eventTimezone", "dirty"};
            MatrixCursor c = new MatrixCursor(projection == null ? columns : projection);
            // Only the events table gets rows; queries on other URIs, such as the event
            // sub-tables, get an empty cursor.
            if (!uri.equals(CalendarContract.Events.CONTENT_URI)) {
                return c;
            }
            for (ContentValues v : events) {
                Object[] row = new Object[columns.length];
                for (int j = 0; j < row.length; j++) {
                    // Values are read by column name, so a column an event lacks comes out null.
                    row[j] = v.get(columns[j]);
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The values are kept as the app passed them, so the restore test can check which
            // columns it dropped.
            inserted.add(values);
            return ContentUris.withAppendedId(uri, inserted.size());
        }
    }

    public abstract static class Rows extends Provider {
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Every update reports one row changed and stores nothing.
            return 1;
        }
    }
}
