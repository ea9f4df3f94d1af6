/*
 * Callback of the save-success dialog. Any result sends the wireless setup fragment back through
 * the owning save task's fragment field, and a cancel does nothing.
 */
package com.beltevia.mlwg3.settings;

import com.beltevia.mlwg3.dialog.DialogCallback;

final class WirelessSaveDialogCallback implements DialogCallback {

    final WirelessSettingsSaveTask owner;

    WirelessSaveDialogCallback(final WirelessSettingsSaveTask o) {
        this.owner = o;
    }

    @Override
    public final void onCancel() {
        // nothing to do
    }

    @Override
    public final void onResult(final Object result) {
        this.owner.fragment.goBack();
    }
}
