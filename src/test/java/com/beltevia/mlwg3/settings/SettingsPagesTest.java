/*
 * Launches MainActivity, waits until the app has found its network and the drive's cifs storage,
 * then walks the settings pages by tapping views in the fragment shown in view_content. The drive
 * helper sends commands to the drive server over a socket and returns its reply. get reads a value
 * with it, so tests can check what the app wrote, and finally blocks put back what they changed.
 * waitFor polls on the real clock for up to 30 s; each round moves the app's clock 100 ms and
 * sleeps 20 ms so the app's background threads can finish.
 */
package com.beltevia.mlwg3.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevia.mlwg3.MainActivity;
import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.dialog.APBridgingDialog;
import com.beltevia.mlwg3.dialog.MessageDialog;
import com.beltevia.mlwg3.dialog.SingleInputDialog;
import com.beltevia.mlwg3.discovery.Device;
import com.beltevia.mlwg3.discovery.DriveClient;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileEntry;
import com.beltevia.mlwg3.files.MediaItem;
import com.beltevia.mlwg3.view.BaseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The settings pages, used through the app against the drive stand-in at 127.0.0.2. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    /**
     * The launched activity; page() and every click helper go through its fragment manager.
     */
    private MainActivity activity;

    /**
     * Polling must have stopped, or a late refresh can change a page while a test reads it.
     */
    @Before
    public void startApp() throws Exception {
        // TestWiApplication puts the phone on Wi-Fi at 127.0.0.1.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the app has a network, has listed the drive's cifs storage, and has stopped
        // polling the drive.
        waitFor(() -> BackupSettings.getInstance().getNetwork() != null && usbStorage() != null
                && !DriveClient.getInstance().isPolling());
    }

    // The footer's fifth tab opens the settings page; each row opens its page; the back
    // arrow returns; the support rows hand their videos to a viewer app.
    @Test
    public void settingsRowsOpenTheirPagesAndSupportOpensVideos() throws Exception {
        // Each row opens its page class and the back arrow returns to the settings page; the four
        // support rows each start a view intent.
        openSettings();
        // Pairs of a row's view id and the page class it must open.
        Object[][] rows = {{R.id.setting_router_setup, RouterSetupFragment.class},
                {R.id.setting_device_config, DeviceConfigurationFragment.class},
                {R.id.setting_backup_restore, BackupSettingsFragment.class},
                {R.id.setting_system_info, SystemInfoFragment.class},
                {R.id.setting_support, SupportFragment.class}};
        // Each row must open its own page, and back must return to SettingFragment, before the
        // next row is tried.
        for (Object[] row : rows) {
            click((Integer) row[0]);
            waitLoaded((Class<?>) row[1]);
            click(R.id.nav_back);
            waitLoaded(SettingFragment.class);
        }
        // The support page is opened again for the intent checks below.
        click(R.id.setting_support);
        waitLoaded(SupportFragment.class);
        int[] ids = {R.id.sec_get_started, R.id.sec_securing_your_mlw, R.id.sec_backing_up_data, R.id.sec_file_format_support};
        List<String> opened = new ArrayList<String>();
        for (int id : ids) {
            click(id);
            // getNextStartedActivity takes the oldest intent off the queue, so each pass reads the
            // one its own click started.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            opened.add(intent.getData().toString());
        }
        assertEquals(Arrays.asList("https://www.youtube.com/watch?v=qBOMbZ2xjgA", "https://www.youtube.com/watch?v=7F8uI3QPzw8",
                "https://www.youtube.com/watch?v=79JZh8wcQyY", "https://www.youtube.com/watch?v=_LXlyAGA5Ng"), opened);
    }

    // Both SSIDs and the WPA2 password are saved on the drive and shown when the page is
    // reopened; an empty SSID and a 5-character password are refused.
    @Test
    public void wirelessSetupSavesSsidsAndPassword() throws Exception {
        // Reads the drive's current SSIDs first, so the finally block can put them back.
        String ssid = get("ssid"), ssid5 = get("ssid_5g");
        // The finally block also blanks both WPA2 passwords, whatever the test set.
        try {
            WirelessSetupFragment w = openWireless();
            assertEquals(ssid, w.ssidView.getText().toString());
            assertEquals(ssid5, w.ssid5gView.getText().toString());
            // An empty SSID is refused with a message, and nothing is saved.
            w.ssidView.setText("");
            w.applyButton.performClick();
            ok(dialog(MessageDialog.class, R.string.ssid_cannot_be_empty));
            w.ssidView.setText("Alpha Net");
            w.ssid5gView.setText("Alpha 5G");
            // Turning security on shows the password section.
            w.securitySwitch.performClick();
            assertEquals(View.VISIBLE, w.passwordSection.getVisibility());
            // Five characters are too few, so the apply is refused.
            w.passwordView.setText("abcde");
            w.applyButton.performClick();
            ok(dialog(MessageDialog.class, R.string.password_length_should_be_longer_than_8));
            // The drive still has the old SSID, so the refused apply saved nothing.
            assertEquals(ssid, get("ssid"));
            // A password of 8 or more characters is accepted, and saving returns to the router
            // setup page.
            w.passwordView.setText("secret-pass");
            w.applyButton.performClick();
            ok(dialog(MessageDialog.class, R.string.succeeded_to_save_settings));
            waitLoaded(RouterSetupFragment.class);
            assertEquals("Alpha Net", get("ssid"));
            assertEquals("Alpha 5G", get("ssid_5g"));
            assertEquals("secret-pass", get("wpa2_password"));
            // The one password is saved to both the 2.4 GHz and the 5 GHz keys.
            assertEquals("secret-pass", get("wpa2_password_5g"));
            // Reopening reads back from the drive, so the fields and the switch show what was
            // saved.
            click(R.id.sec_wireless_setup);
            w = (WirelessSetupFragment) waitLoaded(WirelessSetupFragment.class);
            assertEquals("Alpha Net", w.ssidView.getText().toString());
            assertEquals("Alpha 5G", w.ssid5gView.getText().toString());
            assertEquals("secret-pass", w.passwordView.getText().toString());
            assertTrue(w.securitySwitch.isChecked());
        } finally {
            // Puts back both SSIDs read at the start, and blanks both passwords.
            drive("set ssid=\"" + ssid + "\" ssid_5g=\"" + ssid5 + "\" wpa2_password=\"\" wpa2_password_5g=\"\"");
        }
    }

    // With Ethernet WAN on the bridging row is greyed and does nothing; with it off it opens.
    @Test
    public void routerSetupOffersBridgingOnlyWithoutEthernetWan() throws Exception {
        // Turns Ethernet WAN on at the drive before the page loads, so the page reads it.
        drive("set ethernet_wan_status=\"on\"");
        try {
            openSettings();
            click(R.id.setting_router_setup);
            RouterSetupFragment r = (RouterSetupFragment) waitLoaded(RouterSetupFragment.class);
            // With WAN on, bridgingEnabled is false and the status text uses the border colour.
            assertFalse(r.bridgingEnabled);
            assertEquals(activity.getResources().getColor(R.color.border), r.bridgingStatusText.getCurrentTextColor());
            // Tapping the greyed row does nothing: the router setup page stays on top.
            click(R.id.sec_bridging_setup);
            assertTrue(page() instanceof RouterSetupFragment);
            click(R.id.nav_back);
        } finally {
            // Turns WAN off even if an assertion failed, so later tests see it off.
            drive("set ethernet_wan_status=\"off\"");
        }
        // Back on the settings page: with WAN off, the row is enabled, its text is black, and it
        // opens bridging setup.
        click(R.id.setting_router_setup);
        RouterSetupFragment r = (RouterSetupFragment) waitLoaded(RouterSetupFragment.class);
        assertTrue(r.bridgingEnabled);
        assertEquals(activity.getResources().getColor(R.color.black), r.bridgingStatusText.getCurrentTextColor());
        click(R.id.sec_bridging_setup);
        waitLoaded(BridgingSetupFragment.class);
    }

    // The networks the drive sees are listed; joining an open one, a secured one (password)
    // and a typed SSID reaches the drive; forgetting a saved one removes it there.
    @Test
    public void bridgingJoinsAndForgetsNetworks() throws Exception {
        // The finally block removes all three joined networks from the drive's saved list.
        try {
            BridgingSetupFragment b = openBridging();
            // The drive sees three networks in this order.
            assertEquals(Arrays.asList("HomeNet", "CoffeeShop", "Office"), ssids(b));
            // The adapter has one more row than the three networks: the last row is for typing an
            // SSID.
            assertEquals(4, b.apListView.getAdapter().getCount());
            // The open network's dialog shows neither the SSID field nor the password field.
            b.apListView.performItemClick(null, ssids(b).indexOf("CoffeeShop"), 0);
            ok(bridgeDialog(View.GONE, View.GONE));
            ok(dialog(MessageDialog.class, R.string.succeeded_to_bridge_network));
            waitReloaded(b);
            // After a join the drive's ap_environment names the network just joined.
            assertEquals("CoffeeShop", get("ap_environment"));
            Device coffee = b.accessPoints.get(ssids(b).indexOf("CoffeeShop"));
            assertTrue(coffee.online && coffee.supported);

            b.apListView.performItemClick(null, ssids(b).indexOf("HomeNet"), 0);
            // A secured network's dialog asks only for a password.
            APBridgingDialog d = bridgeDialog(View.GONE, View.VISIBLE);
            type(d, R.id.dlg_ap_password, "home-pass-1");
            ok(d);
            ok(dialog(MessageDialog.class, R.string.succeeded_to_bridge_network));
            waitReloaded(b);
            assertEquals("HomeNet", get("ap_environment"));
            assertTrue(b.accessPoints.get(ssids(b).indexOf("HomeNet")).online);

            // Position accessPoints.size() is the extra last row, whose dialog asks for both SSID
            // and password.
            b.apListView.performItemClick(null, b.accessPoints.size(), 0);
            d = bridgeDialog(View.VISIBLE, View.VISIBLE);
            type(d, R.id.dlg_ap_ssid, "Hidden1");
            ok(d);
            ok(dialog(MessageDialog.class, R.string.succeeded_to_bridge_network));
            waitReloaded(b);
            assertEquals("Hidden1", get("ap_environment"));
            // Joining other networks keeps CoffeeShop in the drive's multiple_ssid list.
            assertTrue(get("multiple_ssid").contains("CoffeeShop"));

            // Builds a fresh row from the adapter, with convertView null, to reach that row's
            // forget button.
            View row = b.apListView.getAdapter().getView(ssids(b).indexOf("CoffeeShop"), null, b.apListView);
            row.findViewById(R.id.list_ap_forget).performClick();
            ok(dialog(MessageDialog.class, R.string.mlw_will_not_join_the_network));
            // After the forget, the page reloads and CoffeeShop is no longer marked supported.
            waitFor(() -> !b.dirty && !b.accessPoints.get(ssids(b).indexOf("CoffeeShop")).supported);
            assertFalse(get("multiple_ssid").contains("CoffeeShop"));
        } finally {
            // Each remove is sent on its own, so a network that was never saved does not stop the
            // others.
            for (String s : new String[]{"CoffeeShop", "HomeNet", "Hidden1"}) drive("remove multiple_ssid=\"" + s + "\"");
        }
    }

    // Network sharing is turned on with an admin password, then off after the confirmation.
    @Test
    public void bridgingTurnsNetworkSharingOnAndOff() throws Exception {
        // Sharing starts off, so the first tap turns it on.
        BridgingSetupFragment b = openBridging();
        assertFalse(b.wanSwitch.isChecked());
        // The tap leaves the switch off until a password is given in the dialog.
        b.wanSwitch.performClick();
        assertFalse(b.wanSwitch.isChecked());
        SingleInputDialog in = dialog(SingleInputDialog.class, R.string.enable_network_share);
        type(in, R.id.dlg_input, "admin-pw");
        ok(in);
        // Once enabled, the drive stores both wan_pass_enabled and wan_pass_security as "1".
        waitFor(() -> b.shareEnabled && !b.dirty);
        assertEquals("1", get("wan_pass_enabled"));
        assertEquals("1", get("wan_pass_security"));
        assertTrue(b.wanSwitch.isChecked());
        // Turning it off needs a confirmation, and then only wan_pass_enabled is checked, now "0".
        b.wanSwitch.performClick();
        ok(dialog(MessageDialog.class, R.string.are_you_sure_to_disable_network_share));
        waitFor(() -> !b.shareEnabled && !b.dirty);
        assertEquals("0", get("wan_pass_enabled"));
        assertFalse(b.wanSwitch.isChecked());
    }

    // The hidden-files switch shows the stored choice, flips it, stores it and the browser's
    // filter follows it; the page shows the new value when reopened.
    @Test
    public void deviceConfigurationTogglesHiddenFiles() throws Exception {
        // The switch shows the stored choice, a tap flips it, and a second tap near the end puts
        // the starting value back.
        openSettings();
        click(R.id.setting_device_config);
        DeviceConfigurationFragment dc = (DeviceConfigurationFragment) waitLoaded(DeviceConfigurationFragment.class);
        // The starting value is read so the test works whichever way it was stored.
        boolean shown = BackupSettings.getInstance().showHiddenFiles;
        assertEquals(shown, hiddenSwitch().isChecked());
        hiddenSwitch().performClick();
        assertEquals(!shown, BackupSettings.getInstance().showHiddenFiles);
        // The choice is stored under showHiddenFiles in the "settings" preferences.
        SharedPreferences sp = BackupSettings.getApp().getSharedPreferences("settings", 0);
        assertEquals(!shown, sp.getBoolean("showHiddenFiles", shown));
        // One hidden and one plain entry, to see what removeHidden keeps.
        FileEntry hidden = new FileEntry();
        hidden.hidden = true;
        List<FileEntry> list = new ArrayList<FileEntry>(Arrays.asList(hidden, new FileEntry()));
        BackupSettings.removeHidden(list);
        // After the flip hidden files are shown only if they were not before. If shown was true,
        // they are now hidden and removeHidden leaves 1 entry; if false, both stay.
        assertEquals(shown ? 1 : 2, list.size());
        click(R.id.nav_back);
        click(R.id.setting_device_config);
        waitLoaded(DeviceConfigurationFragment.class);
        assertEquals(!shown, hiddenSwitch().isChecked());
        // Flips back, so later tests see the stored value they started with.
        hiddenSwitch().performClick();
        assertEquals(shown, BackupSettings.getInstance().showHiddenFiles);
    }

    // The cache page shows the cache size and the free space; clearing empties the cache.
    @Test
    public void cacheInformationShowsAndClearsTheCache() throws Exception {
        // One file in the image cache and one in the app cache, 4000 bytes in all.
        File img = new File(BackupSettings.getInstance().getStorageRoot() + "/ImageCaches/a.jpg");
        File app = new File(BackupSettings.getAppCachePath(), "b.bin");
        write(img, 3000);
        write(app, 1000);
        String root = BackupSettings.getExternalRoot();
        // The external root reports 1000 blocks, with 800 free and 800 available.
        ShadowStatFs.registerStats(root, 1000, 800, 800);
        openSettings();
        click(R.id.setting_device_config);
        waitLoaded(DeviceConfigurationFragment.class);
        click(R.id.sec_cache_information);
        CacheInfoFragment c = (CacheInfoFragment) waitLoaded(CacheInfoFragment.class);
        // At least 4000, since other cache files may already exist.
        assertTrue(c.cacheBytes >= 4000);
        // availableBytes must match what StatFs reports for the external root.
        assertEquals(new StatFs(root).getAvailableBytes(), c.availableBytes);
        assertTrue(c.availableBytes > 0);
        click(R.id.button_clear);
        ok(dialog(MessageDialog.class, R.string.do_you_want_to_clear_cache));
        waitLoaded(CacheInfoFragment.class);
        // Clearing removes both files, and the page then shows a cache size of 0.
        assertFalse(img.exists() || app.exists());
        assertEquals(0, c.cacheBytes);
    }

    // App version, model and firmware are shown; the format row is offered from firmware
    // 4.0.0.15 on, sends the format command to the drive and shows its answer.
    @Test
    public void systemInformationShowsVersionsAndFormats() throws Exception {
        // The page shows the model, the drive's firmware and the app's version, and the format row
        // is shown for this firmware.
        SystemInfoFragment s = openSystemInfo();
        assertEquals("MobileLite G3", s.modelLabel.getText().toString());
        assertEquals(get("firmware_version"), s.firmwareLabel.getText().toString());
        assertEquals("1.0", text(R.id.label_app_ver));
        assertEquals(View.VISIBLE, s.formatItem.getVisibility());
        // The drive counts format requests in safe_remove_format; the count is read before the
        // format.
        String formats = get("safe_remove_format");
        click(R.id.sec_format);
        ok(dialog(MessageDialog.class, R.string.are_you_sure_to_format_mlw_pro));
        // The stand-in drive has no internal storage, so it refuses the format.
        ok(dialog(MessageDialog.class, R.string.format_failed));
        // The counter grows by one even though the format failed.
        assertEquals(Integer.parseInt(formats) + 1, Integer.parseInt(get("safe_remove_format")));

        // Keeps the firmware version so the finally block can put it back.
        String firmware = get("firmware_version");
        drive("set firmware_version=\"4.0.0.14\"");
        try {
            click(R.id.nav_back);
            s = openSystemInfo();
            assertEquals("4.0.0.14", s.firmwareLabel.getText().toString());
            // Below the version that allows it, the format row is GONE.
            assertEquals(View.GONE, s.formatItem.getVisibility());
        } finally {
            drive("set firmware_version=\"" + firmware + "\"");
        }
    }

    // The storage page lists the drive's storage with its total and used space.
    @Test
    public void storageInformationListsDriveStorages() throws Exception {
        // The storage page must list the drive's cifs storage.
        openSystemInfo();
        click(R.id.sec_storage_info);
        StorageInfoFragment st = (StorageInfoFragment) waitLoaded(StorageInfoFragment.class);
        MediaItem usb = usbStorage();
        assertTrue(st.storages.contains(usb));
        // The share folder's file system total is the drive storage's true size.
        long total = new File(System.getProperty("drive.share")).getTotalSpace();
        // The page's total must be within 5% (total / 20) of it.
        assertTrue(Math.abs(usb.totalSpace - total) < total / 20);
        // Free space must be above 0 and no more than the total.
        assertTrue(usb.freeSpace > 0 && usb.freeSpace <= usb.totalSpace);
        assertEquals(st.storages.size(), st.storageAdapter.getCount());
    }

    // Each backup type shows its last backup time and place, or "--" when never backed up.
    @Test
    public void backupSettingsShowLastBackupPerType() throws Exception {
        // Backup fields are set on the settings singleton directly, before the page reads them.
        BackupSettings bs = BackupSettings.getInstance();
        bs.contactBackupTime = "2024-05-06 07:08";
        // The backup place is a folder under the drive storage's Uri.
        bs.contactUri = Uri.withAppendedPath(usbStorage().uri, "Backups/Contacts/");
        // An empty time and a null Uri mean no backup of that type was ever made.
        bs.calendarBackupTime = "";
        bs.calendarUri = null;
        openSettings();
        click(R.id.setting_backup_restore);
        waitLoaded(BackupSettingsFragment.class);
        click(R.id.sec_contact);
        waitLoaded(BackupSettingDetailFragment.class);
        assertEquals(activity.getString(R.string.contacts), text(R.id.label_nav_title));
        assertEquals("2024-05-06 07:08", text(R.id.text_backup_time));
        // The place is shown as the storage's label, then ":/", then the path under it.
        assertEquals(usbStorage().label + ":/Backups/Contacts/", text(R.id.text_backup_path));
        click(R.id.nav_back);
        click(R.id.sec_calendar);
        waitLoaded(BackupSettingDetailFragment.class);
        assertEquals(activity.getString(R.string.calendar), text(R.id.label_nav_title));
        // Both the time and the place fall back to "--".
        assertEquals("--", text(R.id.text_backup_time));
        assertEquals("--", text(R.id.text_backup_path));
    }

    // ---- helpers ---------------------------------------------------------------------------

    private static MediaItem usbStorage() {
        // Returns the first checked storage with a cifs Uri, or null while there is none; startApp
        // waits until this is not null.
        for (MediaItem m : BackupSettings.getInstance().storages)
            if (m.checked && m.uri != null && "cifs".equals(m.uri.getScheme())) return m;
        return null;
    }

    private void openSettings() throws Exception {
        // The footer's fifth child, index 4, is the settings tab.
        View footer = activity.findViewById(R.id.view_footer);
        ((android.view.ViewGroup) footer).getChildAt(4).performClick();
        waitLoaded(SettingFragment.class);
    }

    private WirelessSetupFragment openWireless() throws Exception {
        openSettings();
        click(R.id.setting_router_setup);
        waitLoaded(RouterSetupFragment.class);
        click(R.id.sec_wireless_setup);
        return (WirelessSetupFragment) waitLoaded(WirelessSetupFragment.class);
    }

    private BridgingSetupFragment openBridging() throws Exception {
        openSettings();
        click(R.id.setting_router_setup);
        waitLoaded(RouterSetupFragment.class);
        click(R.id.sec_bridging_setup);
        return (BridgingSetupFragment) waitLoaded(BridgingSetupFragment.class);
    }

    private SystemInfoFragment openSystemInfo() throws Exception {
        // Reopens the settings page only when it is not already on top.
        if (!(page() instanceof SettingFragment)) openSettings();
        click(R.id.setting_system_info);
        return (SystemInfoFragment) waitLoaded(SystemInfoFragment.class);
    }

    /**
     * The page is the fragment placed in view_content; dialogs are not found here.
     */
    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.view_content);
    }

    /** Waits until the page of that type is resumed and its load (dirty) has finished. */
    private Fragment waitLoaded(final Class<?> type) throws Exception {
        // resumed shows the page is on screen, and !dirty shows its load has ended.
        waitFor(() -> type.isInstance(page()) && ((BaseFragment) page()).resumed && !((BaseFragment) page()).dirty);
        return page();
    }

    private void waitReloaded(final BridgingSetupFragment b) throws Exception {
        // The bridging page counts as reloaded once it is not dirty and its switch is enabled.
        waitFor(() -> !b.dirty && b.wanSwitch.isEnabled());
    }

    /**
     * Clicks a view of the current page and then runs pending main-looper work.
     */
    private void click(int id) {
        page().getView().findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) page().getView().findViewById(id)).getText().toString();
    }

    private android.widget.Switch hiddenSwitch() {
        return (android.widget.Switch) page().getView().findViewById(R.id.button_hidden_option);
    }

    /**
     * SSIDs in list order, so indexOf gives the list position of a network.
     */
    private static List<String> ssids(BridgingSetupFragment b) {
        List<String> out = new ArrayList<String>();
        for (Device d : b.accessPoints) out.add(d.ssid);
        return out;
    }

    /**
     * Waits for the bridge dialog and checks which of its SSID and password fields are shown.
     */
    private APBridgingDialog bridgeDialog(int ssidVisibility, int passwordVisibility) throws Exception {
        APBridgingDialog d = dialog(APBridgingDialog.class, R.string.bridge_network);
        assertEquals(ssidVisibility, d.getDialog().findViewById(R.id.dlg_ap_ssid).getVisibility());
        assertEquals(passwordVisibility, d.getDialog().findViewById(R.id.dlg_ap_password).getVisibility());
        return d;
    }

    /**
     * Finds a showing dialog of that type whose message or title is the given string.
     */
    private <T extends MessageDialog> T dialog(final Class<T> type, int textId) throws Exception {
        final String text = activity.getString(textId);
        final Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Only dialogs still showing count, so one closed earlier with the same text is
                // skipped.
                if (type.isInstance(f) && ((MessageDialog) f).getDialog() != null && ((MessageDialog) f).getDialog().isShowing()
                        && (text.equals(((MessageDialog) f).message) || text.equals(((MessageDialog) f).title))) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        // type.cast keeps the result typed; found[0] is set whenever the wait returns.
        return type.cast(found[0]);
    }

    private static void type(MessageDialog d, int id, String s) {
        ((EditText) d.getDialog().findViewById(id)).setText(s);
    }

    /**
     * Clicks OK in the dialog's own view, then runs pending work so what the click starts begins.
     */
    private static void ok(MessageDialog d) {
        d.getDialog().findViewById(R.id.dlg_ok).performClick();
        idle();
    }

    /**
     * Runs only tasks already due; it does not move the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A condition that throws stops the wait and the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The timeout is 30 s of real time, not of the app's clock.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Each round moves the app's clock 100 ms, so timers and delayed posts come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives the app's worker threads time to make progress.
            Thread.sleep(20);
        }
    }

    /**
     * Writes size zero bytes, making parent folders first.
     */
    private static void write(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        // Only the length matters to the tests that call this.
        out.write(new byte[size]);
        out.close();
    }

    /** One command to the drive stand-in over TCP 5190, as the app sends it; returns the reply. */
    private static String drive(String command) throws Exception {
        // Opens a new connection for each command.
        Socket s = new Socket("127.0.0.2", 5190);
        try {
            // Every command carries the same fixed prefix before its own text.
            s.getOutputStream().write(("wi-drivec=127.0.0.1 " + command).getBytes("UTF-8"));
            // Closing the output side marks the end of the command, so the drive can reply.
            s.shutdownOutput();
            InputStream in = s.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Reads until read returns -1 at the end of the stream; the buffer is never empty, so
            // it never returns 0.
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            return buf.toString("UTF-8");
        } finally {
            s.close();
        }
    }

    /**
     * Sends "get key" and takes the value from the reply.
     */
    private static String get(String key) throws Exception {
        String reply = drive("get " + key);
        // Matches " key=" then the rest of the reply, without optional quotes at either end. A
        // reply ending ` ssid="Alpha Net"` gives Alpha Net. DOTALL lets a value run across lines.
        Matcher m = Pattern.compile(" " + key + "=\"?(.*?)\"?$", Pattern.DOTALL).matcher(reply);
        // A reply without the key fails with the whole reply as the message.
        assertTrue(reply, m.find());
        return m.group(1);
    }
}
