/*
 * End-to-end Robolectric tests of the firmware update flow. setUp puts a fresh random image in the
 * firmware folder beside the drive's share and clears old copies. Each test sets the network type
 * before building the activity, waits for dialogs picked by message, and checks the outcome on
 * disk and through the drive's reboot counter.
 */
package com.beltevia.mlwg3;

import static com.beltevia.mlwg3.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.beltevia.mlwg3.dialog.MessageDialog;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.settings.UpgradeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * With the drive stand-in (model mlw3, firmware 4.0.0.15) and the update server stand-in
 * (stubs/update, serving target/firmware): finding the drive leads to the check, the download and
 * the upgrade offer; "update now" uploads the image to the drive's share, reboots the drive and
 * counts down (240 s, as the app does) to the "please reconnect" dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    static final String IMAGE = "mlw3-4.0.0.20.bin";
    private File share, firmwareDir, local;
    private byte[] image;

    @Before
    public void setUp() throws Exception {
        // drive.share comes from the test run's system properties; the firmware folder sits next
        // to it under the same parent.
        share = new File(System.getProperty("drive.share"));
        firmwareDir = new File(share.getParentFile(), "firmware");
        firmwareDir.mkdirs();
        for (File f : firmwareDir.listFiles()) {
            f.delete();
        }
        image = new byte[150000];
        // A fixed seed makes the 150000-byte image the same on every run, so copies can be
        // compared byte for byte.
        new Random(6).nextBytes(image);
        Files.write(new File(firmwareDir, IMAGE).toPath(), image);
        // An upload may land in the share or in one of its direct subfolders, so both places are
        // cleared, matching where uploaded() looks.
        for (File f : share.listFiles()) {
            new File(f, IMAGE).delete();
        }
        new File(share, IMAGE).delete();
        BackupSettings.getInstance();
        // local is the app's downloaded copy; deleting it means a download happens unless a test
        // writes it back.
        local = new File(BackupSettings.getStorageRoot(), "fw");
        local.delete();
    }

    /** Other tests find no update: the image and the local copy go again. */
    @After
    public void tearDown() {
        new File(firmwareDir, IMAGE).delete();
        local.delete();
        File up = uploaded();
        if (up != null) {
            up.delete();
        }
    }

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static MessageDialog dialog(MainActivity a, int messageId) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("MessageDialog");
        // Null unless the MessageDialog under that tag shows exactly this message, so a wait for
        // one message is not ended by another dialog.
        return f instanceof MessageDialog && a.getString(messageId).equals(((MessageDialog) f).message)
                ? (MessageDialog) f : null;
    }

    static UpgradeView upgradeView(MainActivity a) {
        for (int i = 0; i < a.navigationView.getChildCount(); i++) {
            if (a.navigationView.getChildAt(i) instanceof UpgradeView) {
                return (UpgradeView) a.navigationView.getChildAt(i);
            }
        }
        return null;
    }

    /** How many `set reboot` the drive stand-in has received (its `get reboot`). */
    static int reboots() throws Exception {
        Socket s = new Socket("127.0.0.2", 5190);
        s.setSoTimeout(5000);
        s.getOutputStream().write("wi-drivec=127.0.0.1 get reboot".getBytes("UTF-8"));
        byte[] buf = new byte[4096];
        int n = s.getInputStream().read(buf);
        s.close();
        // Math.max turns an end-of-stream -1 into an empty reply; the reply must hold reboot= and
        // digits, optionally after a quote, or the assertion fails.
        Matcher m = Pattern.compile(" reboot=\"?(\\d+)").matcher(new String(buf, 0, Math.max(n, 0), "UTF-8"));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    File uploaded() {
        if (new File(share, IMAGE).exists()) {
            return new File(share, IMAGE);
        }
        for (File f : share.listFiles()) {
            if (new File(f, IMAGE).exists()) {
                return new File(f, IMAGE);
            }
        }
        return null;
    }

    @Test
    public void findingTheDriveOffersTheUpgradeAndUpdateNowInstallsIt() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starting the activity alone triggers the check and download; once the offer appears, the
        // local copy must match the served image.
        waitFor(() -> dialog(a, R.string.upgrade_available) != null, 60);
        assertArrayEquals(image, Files.readAllBytes(local.toPath()));
        // Read before confirming, so a later rise shows this update rebooted the drive.
        int before = reboots();

        dialog(a, R.string.upgrade_available).getView().findViewById(R.id.dlg_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(upgradeView(a));
        // Both must hold in the same poll: a new reboot and the status label reading the reboot
        // message.
        waitFor(() -> reboots() > before
                && a.getString(R.string.reboot_to_upgrade).equals(statusText(upgradeView(a))), 60);
        assertArrayEquals(image, Files.readAllBytes(uploaded().toPath()));
        // The 300 s limit is wall time while the countdown is 240 s of looper time; at 100 ms of
        // looper per 50 ms of sleep, that takes about 120 s.
        waitFor(() -> dialog(a, R.string.please_reconnect_to_mlw) != null, 300);
        assertNull(upgradeView(a));
    }

    static String statusText(UpgradeView v) {
        android.view.ViewGroup box = (android.view.ViewGroup) v.getChildAt(0);
        // Reads by position: the status label has to stay the third child of the view's first
        // child.
        return ((android.widget.TextView) box.getChildAt(2)).getText().toString();
    }

    @Test
    public void aMatchingLocalCopyIsNotDownloadedAgainAndLaterChangesNothing() throws Exception {
        // A copy equal to the served image with a fixed modification time; that time unchanged
        // afterwards shows no new download rewrote it.
        Files.write(local.toPath(), image);
        assertTrue(local.setLastModified(1000000000000L));
        network(ConnectivityManager.TYPE_WIFI);
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> dialog(a, R.string.upgrade_available) != null, 60);
        assertEquals(1000000000000L, local.lastModified());
        int before = reboots();

        // Cancel instead of OK; two seconds of looper time then give any upgrade work a chance to
        // run before checking that nothing was uploaded or rebooted.
        dialog(a, R.string.upgrade_available).getView().findViewById(R.id.dlg_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(upgradeView(a));
        assertNull(uploaded());
        assertEquals(before, reboots());
    }

    @Test
    public void onMobileDataTheDownloadWaitsForConsent() throws Exception {
        // On mobile data the app asks before downloading, so no local copy may exist until the
        // user agrees.
        network(ConnectivityManager.TYPE_MOBILE);
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> dialog(a, R.string.download_fw_via_mobile_network) != null, 60);
        assertFalse(local.exists());
        dialog(a, R.string.download_fw_via_mobile_network).getView().findViewById(R.id.dlg_ok).performClick();
        waitFor(() -> dialog(a, R.string.upgrade_available) != null, 60);
        assertArrayEquals(image, Files.readAllBytes(local.toPath()));
    }
}
