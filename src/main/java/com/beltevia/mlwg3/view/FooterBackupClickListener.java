/*
 * Backup tab handler of the footer: with the clicked view enabled it runs the footer's tab
 * iteration, then calls onBackupAction only if the footer has a listener and is itself enabled.
 */
package com.beltevia.mlwg3.view;

import android.view.View;

final class FooterBackupClickListener implements View.OnClickListener {
    final FooterView footerView;

    FooterBackupClickListener(FooterView footerView) {
        this.footerView = footerView;
    }

    @Override
    public final void onClick(View v) {
        // A disabled clicked view skips everything here, FooterView.iterateTabs included; the
        // other footer listeners have no such check.
        if(v.isEnabled()) {
            FooterView.iterateTabs(footerView);
            if (footerView.listener != null && footerView.isEnabled()) {
                footerView.listener.onBackupAction();
            }
        }
    }
}
