package com.beltevia.mlwg3.settings;

import android.view.View;

/**
 * Back handler that hands straight to the fragment's goBack.
 */
final class BackupDetailBackClickListener
        implements View.OnClickListener {
    final BackupSettingDetailFragment fragment;

    BackupDetailBackClickListener(BackupSettingDetailFragment argParent) {
        this.fragment = argParent;
    }

    public final void onClick(View argParent) {
        this.fragment.goBack();
    }
}
