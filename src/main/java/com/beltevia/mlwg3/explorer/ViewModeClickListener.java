package com.beltevia.mlwg3.explorer;

import android.view.View;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.view.BarButton;

class ViewModeClickListener implements View.OnClickListener {
    final FileExplorerFragment fragment;

    ViewModeClickListener(FileExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        BarButton button = (BarButton) v;
        FileExplorerFragment.toggleLayoutMode(this.fragment);
        // After switching, the icon follows BackupSettings.layoutMode: zero gives the grid icon,
        // any other value the list icon.
        if (BackupSettings.layoutMode == 0) {
            button.setImageResource(R.drawable.b_3_list_gridview);
        } else {
            button.setImageResource(R.drawable.b_3_list);
        }
    }
}
