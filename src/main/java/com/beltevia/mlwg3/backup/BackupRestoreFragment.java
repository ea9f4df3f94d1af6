/*
 * Lets the user choose between backing up and restoring one media type. setMediaType sets the type
 * and the fragment tag before the view is built. onCreateView then titles the screen from the type
 * and gives the back, backup and restore controls click listeners that hold this fragment. The
 * static helpers switch the dirty flag and the progress display on and off around a running
 * choice.
 */
package com.beltevia.mlwg3.backup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.view.BaseFragment;

public class BackupRestoreFragment extends BaseFragment {
    int mediaType; // 1: picture, 2: contact, 3: calendar

    @Override
    public final void initViews() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once, so a later change of mediaType does not change the title.
        if (contentView != null) return contentView;

        contentView = inflater.inflate(R.layout.view_backup_select, null);
        contentView.findViewById(R.id.nav_back).setOnClickListener(new BackupRestoreBackClickListener(this));
        TextView title = (TextView) contentView.findViewById(R.id.label_nav_title);
        // Types other than 1, 2 and 3 keep the title from the layout.
        if (mediaType == 1) {
            title.setText(R.string.backup_restore_camera_roll);
        }
        if (mediaType == 2) {
            title.setText(R.string.backup_restore_contact);
        }
        if (mediaType == 3) {
            title.setText(R.string.backup_restore_calendar);
        }
        contentView.findViewById(R.id.sec_backup).setOnClickListener(new BackupStartClickListener(this));
        contentView.findViewById(R.id.sec_restore).setOnClickListener(new RestoreStartClickListener(this));
        
        return contentView;
    }

    public final void setMediaType(int type) {
        mediaType = type;

        // The tag is the prefix plus the type, such as BackupRestoreFragment1 for pictures.
        setTag("BackupRestoreFragment" + mediaType);
    }

    // While a choice is being carried through BackupRestoreTask the screen is dirty (further
    // taps are ignored) and the activity shows its progress.
    static void showBackupState(BackupRestoreFragment f) {
        f.dirty = true;
        f.showProgress();
    }

    static void showRestoreState(BackupRestoreFragment f) {
        // Restore uses the same busy state as backup.
        showBackupState(f);
    }

    static void hideTaskState(BackupRestoreFragment f) {
        // Reverses showBackupState and showRestoreState alike: taps count again and the progress
        // display is hidden.
        f.dirty = false;
        f.hideProgress();
    }
}
