/*
 * Robolectric tests of the app's shell. Each test starts from a MainActivity that start builds,
 * waiting until drive discovery has finished. The tests drive the UI with performClick and key
 * events, then advance the main looper with idle. Waits for background work go through waitFor
 * with a shared limit. top reads the page currently shown from the support FragmentManager's back
 * stack. Files the tests create under the drive share and the phone's external storage are removed
 * at the end.
 */
package com.beltevia.mlwg3;

import static com.beltevia.mlwg3.MediaTestSupport.idle;
import static com.beltevia.mlwg3.MediaTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltevia.mlwg3.backup.BackupDetailFragment;
import com.beltevia.mlwg3.backup.BackupManager;
import com.beltevia.mlwg3.dialog.MessageDialog;
import com.beltevia.mlwg3.discovery.DriveClient;
import com.beltevia.mlwg3.dialog.OneKeyBackupDialog;
import com.beltevia.mlwg3.explorer.FileExplorerFragment;
import com.beltevia.mlwg3.explorer.FileTransferFragment;
import com.beltevia.mlwg3.fileops.FileActionManager;
import com.beltevia.mlwg3.fileops.TransferMode;
import com.beltevia.mlwg3.fileops.TransferState;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.music.AudioPlayer;
import com.beltevia.mlwg3.music.MusicFragment;
import com.beltevia.mlwg3.music.MusicService;
import com.beltevia.mlwg3.music.PlaybackState;
import com.beltevia.mlwg3.settings.SettingFragment;
import com.beltevia.mlwg3.view.BaseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The app's start, its home page, footer, refresh and backup icons and gadget strip. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    /**
     * The splash test replaces this with its own activity, so the helpers always read the latest
     * one.
     */
    private MainActivity activity;
    /**
     * Root of the drive's share on the host file system. Folders made here are opened in the app
     * through their name under the USB_Storage path.
     */
    private final File share = new File(System.getProperty("drive.share"));

    static void waitFor(Callable<Boolean> cond) throws Exception {
        // Every wait in this class uses the same limit of 30.
        AppTestSupport.waitFor(cond, 30);
    }

    boolean spinning() {
        // The refresh icon counts as spinning while any animation is attached to it.
        return activity.findViewById(R.id.status_iv_refresh).getAnimation() != null;
    }

    Fragment top() {
        FragmentManager m = activity.getSupportFragmentManager();
        // With an empty back stack the home page is the fragment tagged with the md5 of
        // "MainFragment". Otherwise the top entry's name is used as a tag, which relies on each
        // page being added with the same tag and back-stack name.
        int n = m.getBackStackEntryCount();
        return m.findFragmentByTag(n == 0 ? FileUtils.md5("MainFragment") : m.getBackStackEntryAt(n - 1).getName());
    }

    View tab(int i) {
        return ((ViewGroup) activity.findViewById(R.id.view_footer)).getChildAt(i);
    }

    /** A footer tap; the footer ignores taps within 500 ms of the last one. */
    void tapTab(int i) throws Exception {
        // 510 ms clears the footer's 500 ms window with some margin. The idle then lets the tab's
        // page change run.
        Thread.sleep(510);
        tab(i).performClick();
        idle(600);
    }

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ready once discovery has stopped polling, the refresh icon has stopped and a network is
        // recorded.
        waitFor(() -> !DriveClient.getInstance().isPolling() && !spinning() && BackupSettings.getInstance().getNetwork() != null);
    }

    // The application readies the settings and the SMB gateway and starts the music service;
    // the splash covers the window, then goes and brings the status bar back; status icons, home
    // page and the five footer tabs are there.
    @Test
    public void startShowsSplashThenHomeWithStatusBarAndFooter() throws Exception {
        // Built step by step without visible(), so the splash's timer has not started yet. The
        // activity from start is replaced.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start()
                .postCreate(null).resume();
        activity = controller.get();
        assertTrue(BackupSettings.getApp() instanceof WiApplication);
        // The first service the app asked to start is the music service.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MusicService.class.getName(), service.getComponent().getClassName());
        ViewGroup window = activity.navigationView;
        // The splash is the window's last child, drawn above everything else.
        View splash = window.getChildAt(window.getChildCount() - 1);
        assertTrue(splash instanceof SplashView);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.getLayoutParams().height);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // The splash's time runs from when the window shows it.
        controller.visible();
        // Exactly SHOW_TIME after visible() must be enough for the splash to be removed and full
        // screen to end.
        idle(SplashView.SHOW_TIME);
        for (int i = 0; i < window.getChildCount(); i++) {
            assertFalse(window.getChildAt(i) instanceof SplashView);
        }
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.status_iv_battery).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.status_iv_backup).getVisibility());
        assertTrue(top() instanceof MainFragment);
        // The order here fixes the indexes tapTab uses: 0 Home through 4 Settings.
        String[] labels = {"Home", "Music", "Video", "Backup", "Settings"};
        ViewGroup footer = (ViewGroup) activity.findViewById(R.id.view_footer);
        assertEquals(labels.length, footer.getChildCount());
        for (int i = 0; i < labels.length; i++) {
            // Uses contains rather than equals, because texts adds trailing spaces and picks up
            // any other text inside the tab.
            assertTrue(texts(footer.getChildAt(i)).contains(labels[i]));
        }
    }

    // The two home sections open one at a time and close again; the drive's USB storage has a
    // row (no SD card or internal storage on the stand-in) that opens its share.
    @Test
    public void homeSectionsExpandAndCollapseAndStorageRowsFollowTheDrive() throws Exception {
        View backup = activity.findViewById(R.id.v_content_backup);
        View explorer = activity.findViewById(R.id.v_content_explorer);
        // Both sections start closed.
        assertEquals(View.GONE, explorer.getVisibility());
        activity.findViewById(R.id.rl_file_explorer).performClick();
        idle(400);
        assertEquals(View.VISIBLE, explorer.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_explorer_usb).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.v_explorer_sd).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.v_explorer_internal).getVisibility());
        // Opening Backup must close the explorer: only one section is open at a time.
        activity.findViewById(R.id.rl_backup).performClick();
        idle(400);
        assertEquals(View.VISIBLE, backup.getVisibility());
        assertEquals(View.GONE, explorer.getVisibility());
        activity.findViewById(R.id.rl_backup).performClick();
        idle(400);
        assertEquals(View.GONE, backup.getVisibility());

        activity.findViewById(R.id.rl_file_explorer).performClick();
        idle(400);
        activity.findViewById(R.id.v_explorer_usb).performClick();
        idle(600);
        // The USB row opens the root of the share, not a folder inside it.
        assertEquals(Uri.parse("cifs://127.0.0.2/USB_Storage/"), ((FileExplorerFragment) top()).location);
    }

    // The footer opens Settings, Music and Video (reusing an open one), the back key pops one
    // page, Home pops them all; Backup shows the one-key hint, whose box turns it off.
    @Test
    public void footerTabsAndBackKey() throws Exception {
        // Settings, Music and Video each push a page, giving 3 entries. Tapping Music again brings
        // back the open page and drops Video from above it, leaving 2.
        tapTab(4);
        assertTrue(top() instanceof SettingFragment);
        tapTab(1);
        // Music and Video both open a FileExplorerFragment; only fileType tells them apart.
        assertEquals(8, ((FileExplorerFragment) top()).fileType);
        tapTab(2);
        assertEquals(4, ((FileExplorerFragment) top()).fileType);
        assertEquals(3, activity.getSupportFragmentManager().getBackStackEntryCount());
        tapTab(1);
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Back pops Music, leaving Settings on top.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(600);
        assertTrue(top() instanceof SettingFragment);
        tapTab(2);
        // Home clears every page above it, here Settings and Video.
        tapTab(0);
        assertTrue(top() instanceof MainFragment);

        // Forced on so the Backup tab shows the hint whatever ran before. It is set again at the
        // end because the BackupSettings singleton outlives the test.
        BackupSettings.getInstance().showBackupHint = true;
        tapTab(3);
        OneKeyBackupDialog hint = (OneKeyBackupDialog) activity.getSupportFragmentManager().findFragmentByTag("OneKeyBackupDialog");
        assertEquals(activity.getString(R.string.one_key_backup), ((TextView) hint.getView().findViewById(R.id.dlg_title)).getText());
        // Ticking the box and then pressing OK must turn the flag off.
        hint.getView().findViewById(R.id.dlg_terms).performClick();
        hint.getView().findViewById(R.id.dlg_ok).performClick();
        idle(600);
        assertFalse(BackupSettings.getInstance().showBackupHint);
        BackupSettings.getInstance().showBackupHint = true;
    }

    // The refresh icon re-runs the page's load and spins until it has finished.
    @Test
    public void refreshSpinsWhileThePageLoads() throws Exception {
        assertFalse(spinning());
        // Polling and spinning are checked right after the click without idling, so the click
        // itself must start both.
        activity.findViewById(R.id.status_iv_refresh).performClick();
        assertTrue(DriveClient.getInstance().isPolling());
        assertTrue(spinning());
        waitFor(() -> !DriveClient.getInstance().isPolling() && !spinning());
        // A finished refresh still leaves a network recorded.
        assertNotNull(BackupSettings.getInstance().getNetwork());
    }

    /** The phone's contacts for the backup icon test: none, told only when the test opens the gate. */
    public static class GatedContacts extends AppTestSupport.Provider {
        /**
         * Static because Robolectric creates the provider, not the test. It must be set before the
         * provider is registered.
         */
        static CountDownLatch gate;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "lookup"}) {
                @Override
                public boolean onMove(int oldPosition, int newPosition) {
                    try {
                        // Waits at most 30 s. A timeout returns without error, and the move still
                        // fails.
                        gate.await(30, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                    return false;
                }
            };
            c.addRow(new Object[] {1, "key0"});
            return c;
        }
    }

    // While a contacts backup runs, the status bar's backup icon shows; a tap opens that
    // task's detail page; the icon goes when the backup is done.
    @Test
    public void backupIconShowsWhileABackupRunsAndOpensItsPage() throws Exception {
        // A fresh latch for each run, since one already counted down would not block.
        GatedContacts.gate = new CountDownLatch(1);
        Robolectric.setupContentProvider(GatedContacts.class, "com.android.contacts");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        // nanoTime keeps the folder name unique between runs.
        File dir = new File(share, "a5-" + System.nanoTime());
        assertTrue(dir.mkdirs());
        View icon = activity.findViewById(R.id.status_iv_backup);
        // What the Contacts row's backup choice and its folder picker do:
        BaseFragment home = (BaseFragment) top();
        // showContactBackup opens the folder picker. Popping it and calling backupContacts with
        // the folder does what picking that folder would.
        BackupManager.getInstance().showContactBackup(home);
        idle(600);
        activity.getSupportFragmentManager().popBackStackImmediate();
        BackupManager.getInstance().backupContacts(Uri.parse("cifs://127.0.0.2/USB_Storage/" + dir.getName() + "/"));
        // The icon appears while the cursor is still blocked, so the backup is known to be
        // running.
        waitFor(() -> icon.getVisibility() == View.VISIBLE);
        // Clears the whole stack back to home, so the icon tap can be seen to push the detail
        // page.
        activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        idle(600);
        assertTrue(top() instanceof MainFragment);

        icon.performClick();
        idle(600);
        BackupDetailFragment page = (BackupDetailFragment) top();
        // mediaType 2 and isBackup are the values the running contacts backup gives its detail
        // page.
        assertEquals(2, page.mediaType);
        assertTrue(page.isBackup);
        // Opening the gate lets the blocked move fail, which ends the backup and hides the icon.
        GatedContacts.gate.countDown();
        waitFor(() -> icon.getVisibility() == View.GONE);
        assertFalse(BackupManager.getInstance().contactBackupRunning);
        dir.delete();
    }

    // The gadget strip: the mini player plays and pauses, seeks, stops and opens the player;
    // the transfer strip shows a running copy, opens the transfers page, and its cross cancels.
    @Test
    public void gadgetStripControlsMusicAndTransfers() throws Exception {
        File song = new File(share, "a6-song.mp3");
        Files.write(song.toPath(), new byte[64]);
        // Media info is keyed on the HTTP form of the song's URL, while the playlist holds the
        // cifs form, so playback must open the HTTP address. A length of 200000 ms gives the seek
        // bar room to move.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity,
                Uri.parse("http://127.0.0.2:8080/USB_Storage/a6-song.mp3")), new ShadowMediaPlayer.MediaInfo(200000, 0));
        AudioPlayer player = AudioPlayer.getInstance();
        java.util.List<Uri> list = new java.util.ArrayList<Uri>();
        list.add(Uri.parse("cifs://127.0.0.2/USB_Storage/a6-song.mp3"));
        player.setPlaylist(list, 0);
        player.playTrack(0);
        // The gadget's first child holds the transfer strip at index 0 and the music strip at
        // index 2.
        View gadget = ((ViewGroup) activity.findViewById(R.id.view_gadget)).getChildAt(0);
        waitFor(() -> player.getState() == PlaybackState.PLAYING && gadget.getVisibility() == View.VISIBLE);
        // Within the music strip, child 1 is stop, 2 is play/pause, 3 is the title and 5 is the
        // seek bar.
        ViewGroup music = (ViewGroup) ((ViewGroup) gadget).getChildAt(2);
        // The title is the file name without its extension.
        assertEquals("a6-song", ((TextView) music.getChildAt(3)).getText());
        music.getChildAt(2).performClick();
        idle(100);
        assertEquals(PlaybackState.PAUSED, player.getState());
        music.getChildAt(2).performClick();
        idle(100);
        assertEquals(PlaybackState.PLAYING, player.getState());
        SeekBar seek = (SeekBar) music.getChildAt(5);
        SeekBar.OnSeekBarChangeListener l = shadowOf(seek).getOnSeekBarChangeListener();
        // The start and stop callbacks wrap setProgress the way a drag would, since setProgress
        // alone is not a user change.
        l.onStartTrackingTouch(seek);
        seek.setProgress(5000);
        l.onStopTrackingTouch(seek);
        idle(100);
        // Reaching at least 100000 ms from progress 5000 shows that the bar works on its own
        // scale, not in ms.
        assertTrue(player.getPosition() >= 100000);
        // Tapping the body of the strip opens the full player.
        music.performClick();
        idle(600);
        assertTrue(top() instanceof MusicFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle(600);
        music.getChildAt(1).performClick();
        idle(600);
        // Stop ends playback and hides the whole gadget.
        assertEquals(PlaybackState.STOPPED, player.getState());
        assertEquals(View.GONE, gadget.getVisibility());
        song.delete();

        File phone = new File(Environment.getExternalStorageDirectory(), "a6-" + System.nanoTime());
        assertTrue(phone.mkdirs());
        File big = new File(phone, "a6-big.bin");
        RandomAccessFile raf = new RandomAccessFile(big, "rw");
        // A 1 GiB file made by setLength without writing data. Its size keeps the copy running
        // long enough to be seen and cancelled.
        raf.setLength(1024L * 1024 * 1024);
        raf.close();
        File target = new File(share, phone.getName());
        assertTrue(target.mkdirs());
        TransferState item = new TransferState();
        item.mode = TransferMode.COPY;
        item.getUris().add(Uri.fromFile(big));
        FileActionManager manager = FileActionManager.getInstance();
        // What a copy from the explorer does: the picker opens, its OK pastes into the picked folder.
        manager.startCopy(item, (BaseFragment) top());
        idle(600);
        manager.pendingItem.uri = Uri.parse("cifs://127.0.0.2/USB_Storage/" + target.getName() + "/");
        ((BaseFragment) top()).goBack();
        idle(600);
        manager.paste();
        long end = System.currentTimeMillis() + 30000;
        // Waits until the strip shows and the manager reports running. If the 30 s wall-clock
        // deadline passes, the failure message gives both flags and the bytes copied so far.
        while (!(gadget.getVisibility() == View.VISIBLE && manager.running)) {
            assertTrue("gadget " + gadget.getVisibility() + " running " + manager.running + " copied "
                    + new File(target, "a6-big.bin").length(), System.currentTimeMillis() < end);
            idle(100);
            Thread.sleep(50);
        }
        ViewGroup transfer = (ViewGroup) ((ViewGroup) gadget).getChildAt(0);
        transfer.performClick();
        idle(600);
        assertTrue(top() instanceof FileTransferFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle(600);
        // Child 1 of the transfer strip is the cross that cancels.
        transfer.getChildAt(1).performClick();
        idle(100);
        MessageDialog ask = (MessageDialog) activity.getSupportFragmentManager().findFragmentByTag("MessageDialog");
        assertEquals(activity.getString(R.string.do_you_want_to_cancel_transfer), ask.message);
        ask.getView().findViewById(R.id.dlg_ok).performClick();
        waitFor(() -> !manager.running);
        // A cancelled copy leaves a partial target file shorter than the source.
        assertTrue(new File(target, "a6-big.bin").length() < big.length());
        new File(target, "a6-big.bin").delete();
        target.delete();
        big.delete();
        phone.delete();
    }
}
