/*
 * Holds one BackupSettingDetailFragment from construction and calls its goBack on every click,
 * without reading the clicked view.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;

/**
 * Back handler that hands straight to the fragment's goBack.
 */
final class BackupDetailBackClickListener
        implements View.OnClickListener {
    final BackupSettingDetailFragment fragment;

    BackupDetailBackClickListener(BackupSettingDetailFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        this.fragment.goBack();
    }
}
