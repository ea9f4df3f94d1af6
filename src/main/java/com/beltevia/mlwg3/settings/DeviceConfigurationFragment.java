/*
 * Device options page with a link to cache information and a switch for the showHiddenFiles flag
 * kept in BackupSettings. toggleHiddenFiles flips and saves the flag, then calls initViews so the
 * switch matches it; onResume also calls initViews. onCreateView sets the switch from the settings
 * before attaching its listener, so that first setChecked does not reach
 * DeviceConfigSwitchListener.
 */
package com.beltevia.mlwg3.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.view.BaseFragment;

public class DeviceConfigurationFragment extends BaseFragment {

    private Switch hiddenOptionSwitch;

    public DeviceConfigurationFragment() {
        setTag("DeviceConfigurationFragment");
    }

    void showCacheInfo() {
        navigateTo(new CacheInfoFragment());
    }

    /**
     * If reading or saving throws, the error is printed and initViews still runs, so the switch
     * shows whatever flag is held in memory.
     */
    void toggleHiddenFiles() {
        try {
            BackupSettings settings = BackupSettings.getInstance();
            settings.showHiddenFiles = !settings.showHiddenFiles;
            BackupSettings.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup viewGroup, Bundle savedInstanceState) {
        // Returns the view built earlier, so the switch keeps its single listener.
        if (contentView != null)
            return contentView;

        contentView = inflater.inflate(R.layout.view_device_configuration, null);
        contentView.findViewById(R.id.nav_back).setOnClickListener(
                new DeviceConfigBackClickListener(this));

        contentView.findViewById(R.id.sec_cache_information)
                .setOnClickListener(new DeviceConfigCacheClickListener(this));

        hiddenOptionSwitch = (Switch) contentView.findViewById(R.id.button_hidden_option);
        hiddenOptionSwitch.setChecked(BackupSettings.getInstance().showHiddenFiles);
        hiddenOptionSwitch.setOnCheckedChangeListener(new DeviceConfigSwitchListener(this));

        return contentView;
    }

    @Override
    public final void initViews() {
        // The listener is attached here and fires only if the stored flag differs from the
        // switch's current state.
        hiddenOptionSwitch.setChecked(BackupSettings.getInstance().showHiddenFiles);
    }

    @Override
    public void onResume() {
        super.onResume();
        initViews();
    }
}
