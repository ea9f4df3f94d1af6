/*
 * Lists the three backup categories and opens a detail page for the row that is tapped. Each row
 * gets its own click listener that holds this fragment. showDetail creates a
 * BackupSettingDetailFragment and sets its section before navigating, so the detail view has the
 * section when it builds itself.
 */
package com.beltevia.mlwg3.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.view.BaseFragment;

public class BackupSettingsFragment extends BaseFragment {

    public BackupSettingsFragment() {
        setTag("BackupSettingsFragment");
    }

    /**
     * The detail page reads 1 as camera roll, 2 as contacts and 3 as calendar; other numbers give
     * a page with no title.
     */
    void showDetail(int section) {
        BackupSettingDetailFragment detailFragment = new BackupSettingDetailFragment();
        detailFragment.setSection(section);
        navigateTo(detailFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup viewGroup, Bundle savedInstanceState) {
        // Reuses the view built earlier, so the listeners are attached only once.
        if (contentView != null)
            return contentView;

        contentView = inflater.inflate(R.layout.view_backup_settings, null);
        contentView.findViewById(R.id.nav_back).setOnClickListener(
                new BackupSettingsClickListener(this));

        View section1 = contentView.findViewById(R.id.sec_camera_roll);
        section1.setOnClickListener(new BackupSettingsCameraRollClickListener(this));

        View section2 = contentView.findViewById(R.id.sec_contact);
        section2.setOnClickListener(new BackupSettingsContactsClickListener(this));

        View section3 = contentView.findViewById(R.id.sec_calendar);
        section3.setOnClickListener(new BackupSettingsCalendarClickListener(this));

        return contentView;
    }

    @Override
    public final void initViews() {
    }

}
