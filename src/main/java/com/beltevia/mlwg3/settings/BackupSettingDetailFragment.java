/*
 * Shows and edits the backup details of one category, picked by the section number: 1 is camera
 * roll, 2 is contacts and 3 is calendar. The values come from the matching fields of the
 * BackupSettings singleton. setSection must be called before the view is built, because
 * onCreateView reads section once to pick the title, last backup time, backup location and
 * auto-backup flag. The switch gets a BackupDetailCheckedChangeListener, and saveAutoBackup writes
 * the switch state back into the current category's field and saves the settings.
 */
package com.beltevia.mlwg3.settings;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.MediaItem;
import com.beltevia.mlwg3.view.BaseFragment;

public class BackupSettingDetailFragment extends BaseFragment {
    /**
     * Category number; a value other than 1, 2 or 3 leaves the title unset, shows "--" for both
     * time and path, and leaves the switch off.
     */
    int section;

    public final void setSection(int section) {
        this.section = section;
        setTag("BridgingSetupFragment");
    }

    /**
     * 网络自动备份
     */
    private View autoBackupSection;

    /**
     * 自动备份开关
     */
    Switch autoBackupSwitch;

    /**
     * 保存当前分类的自动备份开关状态
     */
    void saveAutoBackup() {
        // Only the current section's field is written; for any other value no field changes, but
        // save is still called below.
        if (section == 1) {
            BackupSettings.getInstance().cameraRollAuto = autoBackupSwitch.isChecked();
        }
        if (section == 2) {
            BackupSettings.getInstance().contactAuto = autoBackupSwitch.isChecked();
        }
        if (section == 3) {
            BackupSettings.getInstance().calendarAuto = autoBackupSwitch.isChecked();
        }
        // Persists the whole settings object after the single field update.
        BackupSettings.save();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup viewGroup, Bundle savedInstanceState) {
        // Returns the view built earlier, so section is only applied on the first build; a later
        // setSection call does not refresh the shown values.
        if (contentView != null)
            return contentView;

        contentView = inflater.inflate(R.layout.view_backup_detail_setup,
                null);
        contentView.findViewById(R.id.nav_back).setOnClickListener(
                new BackupDetailBackClickListener(this));
        TextView titleText = (TextView) contentView
                .findViewById(R.id.label_nav_title);

        //网络自动备份，不显示
        autoBackupSection = contentView.findViewById(R.id.sec_auto_back);

        if (BackupSettings.getInstance().getNetwork() == null) {
        } else {
            //比较结果未被使用
            if (TextUtils.equals("mlw3pro", BackupSettings.getInstance().getNetwork().model)) {
            }
        }

        //网络自动备份，不显示
        autoBackupSection.setVisibility(View.GONE);

        TextView backupTimeText = (TextView) contentView
                .findViewById(R.id.text_backup_time);
        TextView backupPathText = (TextView) contentView
                .findViewById(R.id.text_backup_path);
        autoBackupSwitch = (Switch) contentView.findViewById(R.id.sw_auto_backup);
        autoBackupSwitch.setOnCheckedChangeListener(new BackupDetailCheckedChangeListener(this));

        // Defaults kept when section matches none of the three categories.
        String backupTime = "--";
        Uri backupUri = null;
        boolean auto = false;
        if (section == 1) {
            titleText.setText(R.string.camera_roll);
            backupTime = BackupSettings.getInstance().cameraRollBackupTime;
            backupUri = BackupSettings.getInstance().cameraRollUri;
            auto = BackupSettings.getInstance().cameraRollAuto;
        }
        if (section == 2) {
            titleText.setText(R.string.contacts);
            backupTime = BackupSettings.getInstance().contactBackupTime;
            backupUri = BackupSettings.getInstance().contactUri;
            auto = BackupSettings.getInstance().contactAuto;
        }
        if (section == 3) {
            titleText.setText(R.string.calendar);
            backupTime = BackupSettings.getInstance().calendarBackupTime;
            backupUri = BackupSettings.getInstance().calendarUri;
            auto = BackupSettings.getInstance().calendarAuto;
        }

        if (backupUri == null) {
            backupPathText.setText("--");
        } else {
            // Looks up which known storage holds the backup location. If one is found, the path is
            // shown relative to that storage and prefixed by its label; if not, the raw URI path
            // is shown.
            final MediaItem media = BackupSettings.findStorageByUri(backupUri);
            if (media != null) {
                String mediaPart = media.uri.getPath();
                String backupPart = backupUri.getPath();
                // Keeps the last character of the storage path as the start of the relative part.
                // For example, "/usb/" (length 5) and "/usb/Backup" give substring(4) = "/Backup",
                // shown as media.label + ":/Backup".
                backupPart = backupPart.substring(mediaPart.length() - 1);
                backupPathText.setText(media.label + ":" + backupPart);
            } else
                backupPathText.setText(backupUri.getPath());
        }

        // The change listener is already attached, so when the stored flag is true this first
        // setChecked also reaches BackupDetailCheckedChangeListener.
        autoBackupSwitch.setChecked(auto);

        // TextUtils.isEmpty covers both null and "", so a category that has never been backed up
        // shows "--".
        if (TextUtils.isEmpty(backupTime))
            backupTimeText.setText("--");
        else
            backupTimeText.setText(backupTime);
        return contentView;
    }

    @Override
    public final void initViews() {
    }
}
