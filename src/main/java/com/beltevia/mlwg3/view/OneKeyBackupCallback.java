/*
 * Dialog callback that records the hint choice and then starts the camera backup on the page at
 * the top of the activity's back stack.
 */
package com.beltevia.mlwg3.view;

import android.support.v4.app.FragmentManager;

import com.beltevia.mlwg3.backup.BackupManager;
import com.beltevia.mlwg3.dialog.DialogCallback;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileUtils;

/**
 * OK on the one-key backup hint: a ticked "do not show again" box turns the hint off for good,
 * then the camera backup starts from the visible page. Cancel does nothing.
 */
final class OneKeyBackupCallback implements DialogCallback {
    final NavigationView navigationView;

    OneKeyBackupCallback(NavigationView navigationView) {
        this.navigationView = navigationView;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onResult(Object result) {
        // Boolean.TRUE.equals is false for null or any non-Boolean result, so only a true result
        // changes the setting.
        if (Boolean.TRUE.equals(result)) {
            BackupSettings.getInstance().showBackupHint = false;
            BackupSettings.save();
        }
        FragmentManager m = navigationView.activity.getSupportFragmentManager();
        int count = m.getBackStackEntryCount();
        // The back stack entry's name is used as a fragment tag; with an empty back stack the main
        // page is looked up by the md5 of "MainFragment".
        String tag = count > 0 ? m.getBackStackEntryAt(count - 1).getName() : FileUtils.md5("MainFragment");
        BackupManager.getInstance().showCameraBackup((BaseFragment) m.findFragmentByTag(tag), true);
    }
}
