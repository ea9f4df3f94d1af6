/*
 * Root home screen with two expandable sections, backup and file explorer, that list camera,
 * contact and calendar backup entries and storage explorers, plus a connection indicator and a
 * gadget view. While the fragment is resumed it listens to DriveClient, FileActionManager and
 * AudioPlayer, and initViews starts device polling if it is not already running. On a device
 * change it either starts a network scan, guarded by the dirty flag, or clears the storage list
 * and hides the entries. Which explorer and backup entries show depends on the checked flags of
 * the storage items from BackupSettings. The static helpers check runtime permissions first and
 * navigate only when these are already granted.
 */
package com.beltevia.mlwg3;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beltevia.mlwg3.backup.BackupRestoreFragment;
import com.beltevia.mlwg3.discovery.DiscoveryCallback;
import com.beltevia.mlwg3.discovery.DriveClient;
import com.beltevia.mlwg3.explorer.FileExplorerFragment;
import com.beltevia.mlwg3.explorer.FileTransferFragment;
import com.beltevia.mlwg3.fileops.FileActionManager;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.DeviceType;
import com.beltevia.mlwg3.files.FileEntry;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.files.MediaItem;
import com.beltevia.mlwg3.music.AudioPlayer;
import com.beltevia.mlwg3.music.MusicFragment;
import com.beltevia.mlwg3.photo.CameraRollAlbumFragment;
import com.beltevia.mlwg3.view.BaseFragment;
import com.beltevia.mlwg3.view.ConnectionView;
import com.beltevia.mlwg3.view.GadgetActions;
import com.beltevia.mlwg3.view.GadgetView;

import java.util.ArrayList;

public class MainFragment extends BaseFragment implements DiscoveryCallback, GadgetActions {

    private LinearLayout gadgetContainer;
    private GadgetView gadgetView;

    View backupContent;
    View explorerContent;
    ImageView backupExpandIcon;
    ImageView explorerExpandIcon;

    private View usbExplorerView;
    private View internalExplorerView;
    private View sdExplorerView;
    private View cameraExplorerView;
    private View cameraBackupView;
    private View contactBackupView;
    private View calendarBackupView;
    private ConnectionView connectionStatus;

    /**
     * Bit values 1, 2 and 4 for camera, contacts and calendar; expandedMask starts at 0, so every
     * section is collapsed. The tag set here is the one MainActivity uses when it places the
     * fragment.
     */
    public MainFragment() {
        flagCamera = 1;
        flagContacts = 2;
        flagCalendar = 4;
        expandedMask = 0;
        setTag("MainFragment");
    }

    // Asks for the permissions the chosen backup type needs before opening it.
    static void openBackupRestore(MainFragment fragment, int type) {
        // Type 1 needs storage access and types 2 and 3 need contacts or calendar access. Each
        // group has its own request code (100, 101, 102). Only the write permission is checked,
        // but read and write are requested together. After a request nothing is opened, so the
        // user has to tap the entry again.
        if (type == 1 && PermissionChecker.checkSelfPermission(fragment.getActivity(),
                "android.permission.READ_EXTERNAL_STORAGE") != PermissionChecker.PERMISSION_GRANTED) {
            fragment.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"}, 100);
        } else if (type == 2 && PermissionChecker.checkSelfPermission(fragment.getActivity(),
                "android.permission.WRITE_CONTACTS") != PermissionChecker.PERMISSION_GRANTED) {
            fragment.requestPermissions(new String[]{"android.permission.READ_CONTACTS",
                    "android.permission.WRITE_CONTACTS"}, 101);
        } else if (type == 3 && PermissionChecker.checkSelfPermission(fragment.getActivity(),
                "android.permission.WRITE_CALENDAR") != PermissionChecker.PERMISSION_GRANTED) {
            fragment.requestPermissions(new String[]{"android.permission.READ_CALENDAR",
                    "android.permission.WRITE_CALENDAR"}, 102);
        } else {
            BackupRestoreFragment backupRestoreFragment = new BackupRestoreFragment();
            backupRestoreFragment.setMediaType(type);
            fragment.navigateTo(backupRestoreFragment);
        }
    }

    static void openExplorer(MainFragment fragment, Uri uri) {
        // Only "file" URIs need storage permission; URIs with any other scheme open the explorer
        // directly.
        if (TextUtils.equals("file", uri.getScheme()) && PermissionChecker.checkSelfPermission(fragment.getActivity(),
                "android.permission.READ_EXTERNAL_STORAGE") != PermissionChecker.PERMISSION_GRANTED) {
            fragment.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"}, 100);
        } else {
            fragment.navigateTo(new FileExplorerFragment(uri, 1));
        }
    }

    // Toggles an open section closed; opening a section closes the others.
    static void toggleSection(MainFragment fragment, int mask) {
        // Example: with the backup section open (mask 1) and a tap on the explorer (4), 1 & 4 is
        // 0, so the mask becomes 4 and backup closes. A second tap on 4 gives 4 ^ 4 = 0, so both
        // sections are closed.
        if ((fragment.expandedMask & mask) == mask) {
            fragment.expandedMask ^= mask;
        } else {
            fragment.expandedMask = mask;
        }
        // Before fading in, the content is set fully transparent and visible so the 300 ms
        // animation starts from nothing.
        if ((fragment.expandedMask & 1) == 1) {
            fragment.backupContent.setAlpha(0.0F);
            fragment.backupContent.setVisibility(View.VISIBLE);
            fragment.backupContent.animate().alpha(1.0F).setDuration(300L).setListener(new BackupExpandListener(fragment));
            fragment.backupExpandIcon.setImageResource(R.drawable.icon_minus_66);
        } else {
            // Collapse only fades the content out; the view's visibility is left to the listener
            // attached to the animation.
            fragment.backupContent.animate().alpha(0.0F).setDuration(300L).setListener(new BackupCollapseListener(fragment));
            fragment.backupExpandIcon.setImageResource(R.drawable.icon_plus_66);
        }
        if ((fragment.expandedMask & 4) == 4) {
            fragment.explorerContent.setAlpha(0.0F);
            fragment.explorerContent.setVisibility(View.VISIBLE);
            fragment.explorerContent.animate().alpha(1.0F).setDuration(300L).setListener(new ExplorerExpandListener(fragment));
            fragment.explorerExpandIcon.setImageResource(R.drawable.icon_minus_66);
        } else {
            fragment.explorerContent.animate().alpha(0.0F).setDuration(300L).setListener(new ExplorerCollapseListener(fragment));
            fragment.explorerExpandIcon.setImageResource(R.drawable.icon_plus_66);
        }
    }

    static void openCameraRoll(MainFragment fragment) {
        if (PermissionChecker.checkSelfPermission(fragment.getActivity(), "android.permission.READ_EXTERNAL_STORAGE")
                != PermissionChecker.PERMISSION_GRANTED) {
            fragment.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"}, 100);
        } else {
            fragment.navigateTo(new CameraRollAlbumFragment());
        }
    }

    /**
     * Resetting dirty lets the next connected onDeviceChanged start another scan. The method
     * always returns false.
     */
    static boolean clearDirty(MainFragment fragment) {
        fragment.dirty = false;
        return false;
    }

    /**
     * Each storage type is looked up and dereferenced without a null check, so findStorageByType
     * must return an item for USB, SD card and internal storage.
     */
    final void updateBackupVisibility() {
        MediaItem usbMediaItem = BackupSettings.findStorageByType(DeviceType.USB);
        MediaItem sdMediaItem = BackupSettings.findStorageByType(DeviceType.SD_CARD);
        MediaItem internalMediaItem = BackupSettings.findStorageByType(DeviceType.INTERNAL);
        if (usbMediaItem.checked) {
            usbExplorerView.setVisibility(View.VISIBLE);
        } else {
            usbExplorerView.setVisibility(View.GONE);
        }
        if (sdMediaItem.checked) {
            sdExplorerView.setVisibility(View.VISIBLE);
        } else {
            sdExplorerView.setVisibility(View.GONE);
        }
        if (internalMediaItem.checked) {
            internalExplorerView.setVisibility(View.VISIBLE);
        } else {
            internalExplorerView.setVisibility(View.GONE);
        }
        // Backup entries show only when at least one storage is checked. Footer tab 3 is enabled
        // or disabled the same way, but only once the footer is ready.
        if (!usbMediaItem.checked && !sdMediaItem.checked && !internalMediaItem.checked) {
            calendarBackupView.setVisibility(View.GONE);
            contactBackupView.setVisibility(View.GONE);
            cameraBackupView.setVisibility(View.GONE);
            if (footer.isReady()) {
                footer.setTabEnabled(3, false);
            }
        } else {
            cameraBackupView.setVisibility(View.VISIBLE);
            contactBackupView.setVisibility(View.VISIBLE);
            calendarBackupView.setVisibility(View.VISIBLE);
            if (footer.isReady()) {
                footer.setTabEnabled(3, true);
            }
        }
    }

    @Override
    public final void initViews() {
        // Progress is shown only when polling actually starts, so repeated calls while polling is
        // running change nothing.
        if (!DriveClient.getInstance().isPolling()) {
            showProgress();
            DriveClient.getInstance().startPolling();
        }
    }

    @Override
    public final void onStatusChanged(int status) {

    }

    @Override
    public final void openTransfers() {
        navigateTo(new FileTransferFragment());
    }

    @Override
    public final void onDeviceFound() {
        boolean connected;
        // A non-null network from BackupSettings counts as connected.
        if (BackupSettings.getInstance().getNetwork() != null) {
            connected = true;
        } else {
            connected = false;
        }
        connectionStatus.setStatus(connected);
    }

    @Override
    public final void openPlayer() {
        navigateTo(new MusicFragment());
    }

    @Override
    public final void onDeviceChanged() {
        boolean connected;
        if (BackupSettings.getInstance().getNetwork() != null) {
            connected = true;
        } else {
            connected = false;
        }
        connectionStatus.setStatus(connected);
        // dirty is set before the scan task runs, so further change events while connected do not
        // queue another scan until the flag is cleared again.
        if ((connected) && (!dirty)) {
            dirty = true;
            FileUtils.executeTask(new ScanNetworkTask(this, (byte) 0));
        } else if (!connected) {
            // On disconnect the storage list is replaced with an empty one, and then visibility is
            // recomputed from the storage items.
            BackupSettings.updateStorageList(new ArrayList<FileEntry>());
            updateBackupVisibility();
            hideProgress();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is cached in contentView and reused when the view is created again,
        // so the view lookups and listeners below run once per fragment instance.
        if (contentView != null) {
            return contentView;
        }
        // Inflating with a null parent means the root's layout parameters are not taken from the
        // container.
        View layout = inflater.inflate(R.layout.activity_main,null);
        backupContent = layout.findViewById(R.id.v_content_backup);
        explorerContent = layout.findViewById(R.id.v_content_explorer);
        connectionStatus = (ConnectionView) layout.findViewById(R.id.view_connect_status);
        // The indicator starts as disconnected until a discovery callback reports the network
        // state.
        connectionStatus.setStatus(false);
        backupExpandIcon = (ImageView) layout.findViewById(R.id.iv_expand_backup);
        explorerExpandIcon = (ImageView) layout.findViewById(R.id.iv_expand_explorer);
        internalExplorerView = layout.findViewById(R.id.v_explorer_internal);
        sdExplorerView = layout.findViewById(R.id.v_explorer_sd);
        usbExplorerView = layout.findViewById(R.id.v_explorer_usb);
        cameraExplorerView = layout.findViewById(R.id.v_explorer_camera);
        cameraBackupView = layout.findViewById(R.id.v_backup_camera);
        calendarBackupView = layout.findViewById(R.id.v_backup_calendar);
        contactBackupView = layout.findViewById(R.id.v_backup_contact);
        cameraBackupView.setOnClickListener(new MainFragmentCameraBackupClickListener(this));
        contactBackupView.setOnClickListener(new MainFragmentContactBackupClickListener(this));
        calendarBackupView.setOnClickListener(new MainFragmentCalendarBackupClickListener(this));
        cameraExplorerView.setOnClickListener(new MainFragmentCameraRollClickListener(this));
        internalExplorerView.setOnClickListener(new MainFragmentInternalClickListener(this));
        sdExplorerView.setOnClickListener(new MainFragmentSdCardClickListener(this));
        usbExplorerView.setOnClickListener(new MainFragmentUsbClickListener(this));
        layout.findViewById(R.id.v_explorer_device).setOnClickListener(new MainFragmentPhoneStorageClickListener(this));
        updateBackupVisibility();
        layout.findViewById(R.id.rl_backup).setOnClickListener(new MainFragmentBackupSectionClickListener(this));
        layout.findViewById(R.id.rl_file_explorer).setOnClickListener(new MainFragmentExplorerSectionClickListener(this));
        gadgetContainer = (LinearLayout) layout.findViewById(R.id.view_gadget);
        gadgetView = new GadgetView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        gadgetContainer.addView(gadgetView, params);
        // The gadget view starts hidden, and its actions come back to this fragment through
        // openTransfers and openPlayer.
        gadgetView.setVisibility(View.GONE);
        gadgetView.setListener(this);
        contentView = layout;
        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the same three listeners that onResume adds, so registrations stay paired with
        // the resumed state.
        DriveClient.getInstance().removeListener(this);
        FileActionManager.getInstance().removeObserver(gadgetView);
        AudioPlayer.getInstance().removeListener(gadgetView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasDenied = false;
        // A single denied result is enough to pass the request code to ShowPermissionErrorTask.
        // When every permission is granted, nothing further happens here.
        for (int permission : grantResults) {
            if (permission != PackageManager.PERMISSION_GRANTED) {
                hasDenied = true;
                break;
            }
        }
        if (hasDenied) {
            new ShowPermissionErrorTask(this, (byte) 0).execute(requestCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DriveClient.getInstance().addListener(this);
        FileActionManager.getInstance().addObserver(gadgetView);
        AudioPlayer.getInstance().addListener(gadgetView);
        // Polling is restarted if needed, and then the gadget view redraws its whole state.
        initViews();
        gadgetView.refreshAll();
    }

    /**
     * Fixed bit values for the three media types, assigned in the constructor.
     */
    private final int flagCamera;
    private final int flagContacts;
    private final int flagCalendar;
    /**
     * Bits of the open sections: 1 is backup and 4 is the file explorer; only toggleSection
     * changes it after construction.
     */
    int expandedMask;
}
