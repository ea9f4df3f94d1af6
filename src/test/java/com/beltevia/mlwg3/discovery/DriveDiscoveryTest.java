package com.beltevia.mlwg3.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beltevia.mlwg3.AppTestSupport;
import com.beltevia.mlwg3.MainActivity;
import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.DeviceType;
import com.beltevia.mlwg3.files.FileEntry;
import com.beltevia.mlwg3.files.NetworkConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Against the drive stand-in (127.0.0.2): the phone (127.0.0.1) finds the drive by the
 * UDP probe, checks its firmware, sets its clock, and the home page shows it connected with its
 * router state and storages; the battery level reaches the status bar.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveDiscoveryTest {
    private MainActivity activity;

    /** Sends one command to the drive over TCP 5190, as the app does, and returns its reply. */
    static String drive(String command) throws Exception {
        // Each call uses a fresh connection, closed in finally; the 5000 ms read timeout makes a
        // silent drive fail the test instead of hanging it.
        Socket s = new Socket("127.0.0.2", 5190);
        try {
            s.setSoTimeout(5000);
            OutputStream out = s.getOutputStream();
            out.write(("wi-drivec=127.0.0.1 " + command).getBytes("UTF-8"));
            InputStream in = s.getInputStream();
            byte[] buf = new byte[4096];
            // Reads once into 4096 bytes, so a longer reply, or one split across packets, is cut
            // short; -1 at end of stream becomes an empty string through Math.max.
            int n = in.read(buf);
            return new String(buf, 0, Math.max(n, 0), "UTF-8");
        } finally {
            s.close();
        }
    }

    static void waitFor(Callable<Boolean> cond) throws Exception {
        // After the condition holds, the main looper is drained, so views show the state that the
        // background work has just stored.
        AppTestSupport.waitFor(cond, 30);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One discovery pass, as a resume of the home page starts it; waits for its end. */
    void discover() throws Exception {
        // The first wait keeps startPolling from overlapping a pass already under way, which would
        // let the old pass's outcome be the one checked.
        waitFor(() -> !DriveClient.getInstance().isPolling());
        DriveClient.getInstance().startPolling();
        waitFor(() -> !DriveClient.getInstance().isPolling());
    }

    static int iconOf(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** The phone is on Wi-Fi at 127.0.0.1 (TestWiApplication); no drive is known yet. */
    @Before
    public void forgetDrive() {
        // Clearing the static field makes the next getInstance build a new client, so no polling
        // or drive state carries over from an earlier test.
        DriveClient.instance = null;
        BackupSettings.getInstance().setNetwork(null);
        BackupSettings.updateStorageList(new ArrayList<FileEntry>());
    }

    void startApp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Startup counts as done only when a network is stored and polling has stopped, that is,
        // when a full discovery pass has ended.
        waitFor(() -> BackupSettings.getInstance().getNetwork() != null && !DriveClient.getInstance().isPolling());
    }

    // Found by the probe, firmware read, clock set, connected + router + storage shown.
    @Test
    public void findsDriveAndShowsItOnTheHomePage() throws Exception {
        // The drive is bridged to an open network, so it reports a router address.
        assertTrue(drive("set ap_environment=\"CoffeeShop\"").contains(" ap_environment ok"));
        try {
            startApp();
            // The USB row becomes visible once the storage list read from the drive has reached
            // the home page.
            waitFor(() -> activity.findViewById(R.id.v_explorer_usb).getVisibility() == View.VISIBLE);
            assertTrue(BackupSettings.findStorageByType(DeviceType.USB).checked);
            NetworkConfig net = BackupSettings.getInstance().getNetwork();
            assertEquals("127.0.0.2", net.getAddress());
            assertEquals("MLW-Drive", net.getSsid());
            assertEquals("mlw3", net.model);
            assertEquals(3, net.level);
            assertEquals("http://127.0.0.2:8080", net.getPath());
            assertEquals(4, net.firmwareVersion.major);
            assertEquals(15, net.firmwareVersion.revision);
            assertTrue(net.enabled);

            // The drive's clock now runs on the phone's time as GMT+08:00 wall clock.
            String reply = drive("get system_time");
            SimpleDateFormat f = new SimpleDateFormat("MMddHHmmyyyy");
            f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            // The time sits between the first and last double quote of the reply; parsing it as
            // month, day, hour, minute and year in GMT+08:00 gives an instant comparable with the
            // phone's clock.
            long driveClock = f.parse(reply.substring(reply.indexOf('"') + 1, reply.lastIndexOf('"'))).getTime();
            // The 180000 ms (3 minute) margin covers the format dropping seconds and the time the
            // test takes; the raw reply is the failure message.
            assertTrue(reply, Math.abs(driveClock - System.currentTimeMillis()) < 180000);

            ViewGroup strip = (ViewGroup) activity.findViewById(R.id.view_connect_status);
            ImageView router = (ImageView) strip.findViewById(R.id.iv_co_router);
            assertNotNull("connected strip", router);
            assertEquals(R.drawable.icon_nav_router_64, iconOf(router));
            assertEquals(View.GONE, activity.findViewById(R.id.v_explorer_sd).getVisibility());
        } finally {
            // Runs even when an assertion fails, so the drive stops reporting a router for the
            // later discover() call and for other tests.
            drive("remove multiple_ssid=\"CoffeeShop\"");
        }
        // Unbridged, the next pass shows the router icon off.
        discover();
        ImageView router = (ImageView) activity.findViewById(R.id.iv_co_router);
        assertEquals(R.drawable.icon_nav_router_no_64, iconOf(router));
        assertFalse(BackupSettings.getInstance().getNetwork().enabled);
    }

    // A drive with firmware 1.x or 2.x is dropped; once it runs 4.x the next pass finds it again.
    @Test
    public void refusesOldFirmwareAndProbesAgainOnTheNextPass() throws Exception {
        startApp();
        assertNotNull(BackupSettings.getInstance().getNetwork());
        drive("set firmware_version=\"2.1.0.7\"");
        try {
            discover();
            assertNull(BackupSettings.getInstance().getNetwork());
            // With the drive dropped, the connected strip is gone, so its router icon is not
            // found, and the battery icon falls back to disabled.
            assertNull(activity.findViewById(R.id.iv_co_router));
            assertEquals(R.drawable.icon_status_battery_disabled,
                    iconOf((ImageView) activity.findViewById(R.id.status_iv_battery)));
        } finally {
            drive("set firmware_version=\"4.0.0.15\"");
        }
        discover();
        assertEquals("127.0.0.2", BackupSettings.getInstance().getNetwork().getAddress());
        assertNotNull(activity.findViewById(R.id.iv_co_router));
    }

    // Levels 1, 2, 3 and any other value (or a denied query) give their icons; 1 also warns.
    @Test
    public void showsBatteryLevelAndWarnsWhenLow() throws Exception {
        startApp();
        ImageView battery = (ImageView) activity.findViewById(R.id.status_iv_battery);
        assertEquals(R.drawable.icon_status_battery_full_75, iconOf(battery));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Battery.Dialog"));
        // Each pair is a level sent to the drive and the icon it should produce; 0 stands for a
        // value outside 1 to 3, and level 1 comes last, with the warning dialog looked for only
        // after the loop.
        int[][] levels = {
                {2, R.drawable.icon_status_battery_2_75},
                {0, R.drawable.icon_status_battery_disabled},
                {1, R.drawable.icon_status_battery_1_75}};
        try {
            for (int[] level : levels) {
                assertTrue(drive("set battery=\"" + level[0] + "\"").contains(" battery ok"));
                discover();
                // The message names the level, so a failure shows which step broke.
                assertEquals("level " + level[0], level[1], iconOf(battery));
            }
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Battery.Dialog"));
            // A drive that denies the query shows the unknown level.
            assertTrue(drive("set battery=\"deny\"").contains(" battery ok"));
            discover();
            assertEquals(R.drawable.icon_status_battery_disabled, iconOf(battery));
        } finally {
            // Level 3 gives the full-battery icon that the start of this test expects.
            drive("set battery=\"3\"");
        }
    }
}
