/*
 * Hosts the app's single screen: it builds a navigation view with a splash overlay, shows
 * MainFragment as the root content and wires the status-bar icons (battery, backup state, refresh
 * spinner) to DriveClient and BackupManager callbacks. Discovery callbacks update the battery icon
 * and start a firmware check once, when the first device is found. Backup callbacks show or hide
 * the backup indicator from the running flags. The static helpers take the activity as a parameter
 * instead of using this. checkFirmware reads firmwareMd5 from the activity, so that field must be
 * set before it runs.
 */
package com.beltevia.mlwg3;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beltevia.mlwg3.backup.BackupDetailFragment;
import com.beltevia.mlwg3.backup.BackupListener;
import com.beltevia.mlwg3.backup.BackupManager;
import com.beltevia.mlwg3.dialog.MessageDialog;
import com.beltevia.mlwg3.discovery.DiscoveryCallback;
import com.beltevia.mlwg3.discovery.DriveClient;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.sns.TwitterFragment;
import com.beltevia.mlwg3.view.BackupStatusView;
import com.beltevia.mlwg3.view.BaseFragment;
import com.beltevia.mlwg3.view.NavigationView;
import com.beltevia.mlwg3.view.RotatingImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MainActivity extends BaseActivity implements DiscoveryCallback, BackupListener {
    private BackupStatusView backupStatus;
    private ImageView batteryIcon;
    private RotatingImageView refreshIcon;

    /**
     * True only between onResume and onPause, so the low-battery dialog is never shown while the
     * activity is in the background.
     */
    private boolean resumed;
    MainFragment mainFragment;

    /**
     * Guards the firmware check so it runs at most once per activity instance, even if
     * onDeviceFound fires many times.
     */
    private boolean firmwareCheckStarted = false;

    NavigationView navigationView = null;

    /**
     * Time of the last battery warning in milliseconds; starting at 0 makes the first check pass,
     * since now - 0 is far above the 30-minute gap.
     */
    private long lastBatteryWarningTime = 0;
    String firmwareUrl = null;
    /**
     * Expected firmware digest as a hex string; checkFirmware compares it case-insensitively with
     * the digest of the local file.
     */
    String firmwareMd5 = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getSupportFragmentManager();
        // Only the top back-stack entry is considered, and its entry name is used as the fragment
        // tag, so this forwarding works only for fragments pushed with matching name and tag.
        int i = fm.getBackStackEntryCount();
        if (i > 0) {
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i - 1);
            String tag = entry.getName();
            Fragment target = fm.findFragmentByTag(tag);
            if (target instanceof TwitterFragment) {
                ((TwitterFragment) target).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigationView = new NavigationView(this);
        SplashView splashView = new SplashView(this);
        splashView.setListener(new StatusBarInitializer(this));
        // The splash view is added at full size before the navigation view becomes the content view.
        navigationView.addView(splashView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        setContentView(navigationView);
        // FLAG_FULLSCREEN hides the system status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // These lookups come after setContentView, so they search the hierarchy of the navigation
        // view that now holds the status bar.
        batteryIcon = (ImageView) findViewById(R.id.status_iv_battery);
        backupStatus = (BackupStatusView) findViewById(R.id.status_iv_backup);
        backupStatus.setVisibility(View.GONE);
        backupStatus.setOnClickListener(new MainActivityBackupDetailClickListener(this));
        refreshIcon = (RotatingImageView) findViewById(R.id.status_iv_refresh);
        // Makes the refresh icon spin counter-clockwise while a refresh is running.
        refreshIcon.counterClockwise = true;
        // From here on, discovery and backup events arrive through the callback methods below,
        // which update the status-bar icons.
        DriveClient.getInstance().addListener(this);
        BackupManager.getInstance().addListener(this);
        refreshIcon.setOnClickListener(new MainActivityRefreshClickListener(this));
        mainFragment = new MainFragment();
        // The launch intent's extras become the root fragment's arguments.
        mainFragment.setArguments(getIntent().getExtras());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The root fragment is placed with replace and no back-stack entry, so a back-stack count
        // of 0 means the main fragment is on top.
        transaction.replace(R.id.view_content, mainFragment, mainFragment.tag);
        transaction.commit();
        // Lets the navigation view react to every push and pop of the fragment back stack.
        getSupportFragmentManager().addOnBackStackChangedListener(navigationView);
        BackupSettings.getApp().setCurrentActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back pops one fragment if any are stacked; otherwise the task is moved to the background
        // instead of finishing. Both paths return false.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                moveTaskToBack(true);
            }
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public final void onRefreshRequested() {
        refreshIcon.startSpin();
    }

    @Override
    public final void onTaskFinished(int filter, boolean reset) {
        boolean anyRunning = true;
        BackupManager backupManager = BackupManager.getInstance();
        boolean backupRunning = backupManager.calendarBackupRunning || backupManager.cameraBackupRunning || backupManager.contactBackupRunning;
        boolean restoreRunning = backupManager.calendarRestoreRunning || backupManager.cameraRestoreRunning || backupManager.contactRestoreRunning;
        if (!backupRunning && !restoreRunning)
            anyRunning = false;
        if (anyRunning) {
            // The icon gets restoreRunning, which is true whenever any restore runs, even
            // alongside a backup. For example, a camera backup with a contact restore passes true.
            backupStatus.setRunning(restoreRunning);
            backupStatus.setVisibility(View.VISIBLE);
        } else
            backupStatus.setVisibility(View.GONE);
    }

    @Override
    public final void updateProgress(int filter, boolean isRunning, String fileName, int progress) {
    }
    @Override
    public final void onRefreshFinished() {
        refreshIcon.stopSpin();
    }

    @Override
    public final void onTaskStarted() {
        // Recomputes the same state as onTaskFinished, so the icon shows as soon as a task starts.
        boolean anyRunning = true;
        BackupManager backupManager = BackupManager.getInstance();
        boolean backupRunning = backupManager.calendarBackupRunning || backupManager.cameraBackupRunning || backupManager.contactBackupRunning;
        boolean restoreRunning = backupManager.calendarRestoreRunning || backupManager.cameraRestoreRunning || backupManager.contactRestoreRunning;
        if (!backupRunning && !restoreRunning) {
            anyRunning = false;
        }
        if (anyRunning) {
            backupStatus.setRunning(restoreRunning);
            backupStatus.setVisibility(View.VISIBLE);
        } else {
            backupStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onDeviceChanged() {
    }

    @Override
    public final void onDeviceFound() {
        // The flag is set before the task is queued, so a second onDeviceFound that arrives while
        // the task is pending does not queue another.
        if (!firmwareCheckStarted) {
            firmwareCheckStarted = true;
            FileUtils.executeTask(new CheckFirmwareUpdateTask(this, (byte) 0));
        }
    }

    @Override
    public final void onStatusChanged(int status) {
        switch (status) {
            case 1:
                batteryIcon.setImageResource(R.drawable.icon_status_battery_1_75);
                long now = System.currentTimeMillis();
                // 1800000 ms is 30 minutes. Status 1 at 10:00 shows the dialog; status 1 again at
                // 10:20 only changes the icon, and the next dialog may appear after 10:30,
                // provided the activity is resumed.
                if (now - lastBatteryWarningTime > 1800000 && resumed) {
                    lastBatteryWarningTime = now;
                    MessageDialog.createWarning(R.string.battery_is_running_out, R.string.warning).show(getSupportFragmentManager(), "Battery.Dialog");
                    break;
                }
                break;
            case 2:
                batteryIcon.setImageResource(R.drawable.icon_status_battery_2_75);
                break;
            case 3:
                batteryIcon.setImageResource(R.drawable.icon_status_battery_full_75);
                break;
            // Any status other than 1, 2 or 3 shows the disabled battery icon.
            default:
                batteryIcon.setImageResource(R.drawable.icon_status_battery_disabled);
                break;
        }
    }

    // Opens the detail page of the first running task: camera, then contacts, then calendar.
    static void showBackupDetail(MainActivity activity) {
        // backupRunning tells the detail page whether the chosen type is backing up (true) or
        // restoring (false). For example, with the camera idle and a contact restore running, type
        // becomes 2 and backupRunning false.
        boolean backupRunning = false;
        BackupManager backupManager = BackupManager.getInstance();
        int type;
        if (!backupManager.cameraBackupRunning && !backupManager.cameraRestoreRunning) {
            type = 0;
        } else {
            type = 1;
            backupRunning = backupManager.cameraBackupRunning;
        }
        if (type == 0 && (backupManager.contactBackupRunning || backupManager.contactRestoreRunning)) {
            type = 2;
            backupRunning = backupManager.contactBackupRunning;
        }
        if (type == 0 && (backupManager.calendarBackupRunning || backupManager.calendarRestoreRunning)) {
            type = 3;
            backupRunning = backupManager.calendarBackupRunning;
        }
        // Type 0 means no task of any kind is running, so nothing is opened.
        if (type > 0) {
            BackupDetailFragment fragment = new BackupDetailFragment();
            fragment.configure(type, backupRunning);
            activity.mainFragment.navigateTo(fragment);
        }
    }

    static void refreshCurrentFragment(MainActivity activity) {
        try {
            // Re-initialises whichever fragment is visible: the root fragment when the back stack
            // is empty, otherwise the fragment tagged with the top entry's name. Any exception,
            // such as a failed cast to BaseFragment, is swallowed.
            int backStackEntryCount = activity.getSupportFragmentManager().getBackStackEntryCount();
            if (backStackEntryCount == 0) {
                activity.mainFragment.initViews();
            } else {
                FragmentManager fm = activity.getSupportFragmentManager();
                backStackEntryCount--;
                FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(backStackEntryCount);
                ((BaseFragment) activity.getSupportFragmentManager().findFragmentByTag(entry.getName())).initViews();
            }
        } catch (Exception e) {
        }
    }

    // Downloads the firmware when the local copy is missing or its MD5 differs, otherwise offers the upgrade.
    static void checkFirmware(MainActivity activity) {
        try {
            boolean needsDownload = false;
            BackupSettings.getInstance();
            // The firmware file is the "fw" entry under the storage root.
            Uri uri = BackupSettings.resolveUri(Uri.fromFile(new File(BackupSettings.getStorageRoot())), "fw");
            File file = new File(uri.getPath());
            if (file.exists()) {
                String md5 = computeMd5(file);
                // firmwareMd5 holds the expected MD5 in hex; a null value throws and is caught
                // below, so no download or dialog follows.
                if (!TextUtils.equals(activity.firmwareMd5.toLowerCase(), md5.toLowerCase())) {
                    needsDownload = true;
                }
            } else {
                needsDownload = true;
            }
            if (needsDownload) {
                // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) activity.getSystemService("connectivity"))
                        .getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    // On Wi-Fi the download starts at once; on mobile data the user is asked
                    // first. With no connection or any other network type, nothing happens.
                    if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        new DownloadFirmwareTask(activity, (byte) 0).execute(new Void[0]);
                    }
                    if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        MessageDialog dialog = MessageDialog.createInfo(R.string.download_fw_via_mobile_network,
                                R.string.information);
                        dialog.cancelHidden = false;
                        dialog.setListener(new MobileDownloadDialogListener(activity));
                        dialog.show(activity.getSupportFragmentManager(), "MessageDialog");
                    }
                }
            } else {
                // The local file already matches the expected digest, so the user is only offered
                // the upgrade.
                activity.showUpgradeDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog with "update now" and "later" buttons and a visible cancel button;
     * UpgradeDialogListener receives the user's choice.
     */
    final void showUpgradeDialog() {
        MessageDialog dialog = MessageDialog.createInfo(R.string.upgrade_available, R.string.firmware_update);
        dialog.okText = BackupSettings.getString(R.string.update_now);
        dialog.cancelText = BackupSettings.getString(R.string.later);
        dialog.cancelHidden = false;
        dialog.setListener(new UpgradeDialogListener(this));
        dialog.show(getSupportFragmentManager(), "MessageDialog");
    }


    static String computeMd5(File f) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        FileInputStream fis = new FileInputStream(f);
        // The file is hashed in chunks of at most 64 KiB.
        int bufferLength = 65536;
        byte[] buffer = new byte[bufferLength];
        int totalBytes = (int) f.length();
        digest.reset();
        // Each pass asks for the bytes still left, capped at the buffer size. For example, a
        // 150000-byte file is read as 65536, 65536 and then 18928 bytes.
        for (int numBytes, numRead = 0; numRead < totalBytes; numRead += numBytes) {
            numBytes = totalBytes - numRead;
            if (numBytes > bufferLength) {
                numBytes = bufferLength;
            }

            fis.read(buffer, 0, numBytes);
            digest.update(buffer, 0, numBytes);

        }
        // MD5 yields a 16-byte hash, which becomes a 32-character hex string.
        byte[] hash = digest.digest();
        fis.close();
        // This hex digest is what checkFirmware compares with firmwareMd5.
        return FileUtils.toHexString(hash);
    }
}
