/*
 * Click listener that forwards every click to the SettingFragment's goBack, whichever view
 * triggered it.
 */
package com.beltevia.mlwg3.settings;

import android.view.View;

final class SettingBackClickListener
implements View.OnClickListener {
    final SettingFragment settingFragment;

    SettingBackClickListener(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    public final void onClick(View v) {
        settingFragment.goBack();
    }
}
