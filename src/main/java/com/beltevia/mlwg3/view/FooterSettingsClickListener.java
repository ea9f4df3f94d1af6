/*
 * Settings tab handler of the footer; nothing is cached, so the listener and enabled state checked
 * are those the footer holds when the click happens, after the tabs are iterated.
 */
package com.beltevia.mlwg3.view;

import android.view.View;

final class FooterSettingsClickListener implements View.OnClickListener {
    final FooterView footerView;

    FooterSettingsClickListener(FooterView footerView) {
        this.footerView = footerView;
    }

    /**
     * FooterView.iterateTabs runs on every click, even with no listener set or the footer
     * disabled.
     */
    @Override
    public final void onClick(View v) {
        FooterView.iterateTabs(footerView);
        if(footerView.listener != null && footerView.isEnabled()) {
            footerView.listener.onSettingsAction();
        }
    }
}
