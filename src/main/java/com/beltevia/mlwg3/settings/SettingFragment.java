/*
 * Top settings menu that opens the router setup, device configuration, backup settings, system
 * info and support pages, each through its own click listener and navigateTo. The backup and
 * router rows are kept in fields so that initViews, run on every resume, can show or hide them
 * based on the network stored in BackupSettings.
 */
package com.beltevia.mlwg3.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.view.BaseFragment;

public class SettingFragment extends BaseFragment {
    /**
     * The two row fields are set in onCreateView, which therefore has to run before initViews uses
     * them.
     */
    private View backupRestoreItem;
    private View routerSetupItem;

    public SettingFragment() {
        setTag("SettingFragment");
    }

    void showRouterSetup() {
        navigateTo(new RouterSetupFragment());
    }

    void showDeviceConfiguration() {
        navigateTo(new DeviceConfigurationFragment());
    }

    void showBackupSettings() {
        navigateTo(new BackupSettingsFragment());
    }

    void showSystemInfo() {
        navigateTo(new SystemInfoFragment());
    }

    void showSupport() {
        navigateTo(new SupportFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup viewGroup, Bundle savedInstanceState) {
        // Returns the view built earlier, so the listeners and row fields are set once.
        if (contentView != null)
            return contentView;

        contentView = inflater.inflate(R.layout.view_settings, null);
        contentView.findViewById(R.id.nav_back).setOnClickListener(
                new SettingBackClickListener(this));
        View settingRouterSetup = contentView.findViewById(R.id.setting_router_setup);
        settingRouterSetup.setOnClickListener(new SettingRouterSetupClickListener(this));
        routerSetupItem = settingRouterSetup;

        View settingDeviceConfig = contentView.findViewById(R.id.setting_device_config);
        settingDeviceConfig.setOnClickListener(new SettingDeviceConfigClickListener(this));

        View settingBackupRestore = contentView.findViewById(R.id.setting_backup_restore);
        settingBackupRestore.setOnClickListener(new SettingBackupClickListener(this));
        backupRestoreItem = settingBackupRestore;

        View settingSystemInfo = contentView.findViewById(R.id.setting_system_info);
        settingSystemInfo.setOnClickListener(new SettingSystemInfoClickListener(this));

        View settingSupport = contentView.findViewById(R.id.setting_support);
        settingSupport.setOnClickListener(new SettingSupportClickListener(this));

        return contentView;
    }

    @Override
    public final void initViews() {
        // Both rows are hidden when no network is stored or the stored one is online, and shown
        // only for a stored network that is offline. For example, getNetwork() returning null
        // gives GONE, and a network with online false gives VISIBLE.
        if(BackupSettings.getInstance().getNetwork() == null || BackupSettings.getInstance().getNetwork().online){
            backupRestoreItem.setVisibility(View.GONE);
            routerSetupItem.setVisibility(View.GONE);
        }else {
            backupRestoreItem.setVisibility(View.VISIBLE);
            routerSetupItem.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initViews();
    }
}
