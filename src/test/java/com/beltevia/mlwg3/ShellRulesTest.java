/*
 * Robolectric tests of home-page rules. The first denies storage and calendar permissions, builds
 * MainActivity and waits until the USB storage is marked checked. It then taps each guarded row,
 * answers the recorded request with a refusal and expects an error MessageDialog with that row's
 * message. The second builds a StorageInfoView alone and checks the size and percent texts it
 * shows.
 */
package com.beltevia.mlwg3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.beltevia.mlwg3.dialog.MessageDialog;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.DeviceType;
import com.beltevia.mlwg3.view.StorageInfoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

/** Home page rules: which rows ask for a permission and what a refusal says; the storage card. */
@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest {

    @Test
    public void phoneRowsAskForTheirPermissionAndARefusalSaysWhy() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_CALENDAR);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Wall-clock deadline. Each pass idles the main looper 100 ms, then sleeps so discovery
        // threads can run.
        long found = System.currentTimeMillis() + 30000;
        while (!BackupSettings.findStorageByType(DeviceType.USB).checked) {
            assertTrue(System.currentTimeMillis() < found);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        a.findViewById(R.id.rl_file_explorer).performClick();
        // Each row holds a view id, the expected request code and the expected refusal message;
        // both explorer rows use code 100.
        int[][] rows = {{R.id.v_explorer_device, 100, R.string.permission_storage_denied},
                {R.id.v_explorer_camera, 100, R.string.permission_storage_denied},
                {R.id.v_backup_calendar, 102, R.string.permission_calendar_denied}};
        for (int[] row : rows) {
            // The calendar row lives in the backup section, which must be opened first. That
            // closes the explorer, whose rows have already been tested.
            if (row[0] == R.id.v_backup_calendar) {
                a.findViewById(R.id.rl_backup).performClick();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertEquals(android.view.View.VISIBLE, a.findViewById(row[0]).getVisibility());
            a.findViewById(row[0]).performClick();
            ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
            // Only the low 16 bits are compared, because the support library adds a fragment index
            // in the upper bits when a fragment makes the request.
            assertEquals(row[1], asked.requestCode & 0xffff);
            refuse(a, asked);
            long end = System.currentTimeMillis() + 10000;
            while (a.getSupportFragmentManager().findFragmentByTag("MessageDialog") == null) {
                assertTrue(System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            MessageDialog d = (MessageDialog) a.getSupportFragmentManager().findFragmentByTag("MessageDialog");
            assertEquals(a.getString(row[2]), d.message);
            assertEquals(a.getString(R.string.error), d.title);
            // Dismissed and idled so the next row's wait does not find this dialog.
            d.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A granted request shows nothing.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.READ_CALENDAR}, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(a.getSupportFragmentManager().findFragmentByTag("MessageDialog"));
    }

    /** What the system's permission prompt does when the user refuses: the result, then it closes. */
    static void refuse(MainActivity a, ShadowActivity.PermissionsRequest asked) throws Exception {
        // The result always has two entries, whichever permissions were asked for.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // While this private Activity flag is set, a new requestPermissions does not start a
        // request. Clearing it lets the next row ask.
        Field open = android.app.Activity.class.getDeclaredField("mHasCurrentPermissionsRequest");
        open.setAccessible(true);
        open.setBoolean(a, false);
    }

    @Test
    public void storageCardShowsSizesInSteps() {
        StorageInfoView card = new StorageInfoView(RuntimeEnvironment.getApplication());
        // The sizes cover less than 1024 bytes, a fractional KB (1536 = 1.5 × 1024), 5 × 2^30
        // bytes shown as 5.00 GB, and a negative size shown as N/A with an empty unit.
        long[] sizes = {1023, 1536, 5L << 30, -1};
        String[] shown = {"1023 B", "1.50 KB", "5.00 GB", "N/A "};
        for (int i = 0; i < sizes.length; i++) {
            card.setTotalSize(sizes[i]);
            assertEquals(shown[i], card.totalValue.getText() + " " + card.totalUnit.getText());
        }
        // Progress is a fraction shown as a percent with one decimal: 0.1234 becomes 12.34, shown
        // as 12.3.
        card.setProgress(0.1234);
        TextView percent = (TextView) card.progressView.getChildAt(1);
        assertEquals("12.3", percent.getText());
        // A negative progress shows N/A and hides child 2 of the progress view.
        card.setProgress(-1);
        assertEquals("N/A", percent.getText());
        assertEquals(android.view.View.GONE, card.progressView.getChildAt(2).getVisibility());
    }
}
