package com.beltevia.mlwg3.settings;

import com.beltevia.mlwg3.dialog.DialogCallback;
import com.beltevia.mlwg3.files.FileUtils;

final class FormatConfirmCallback implements DialogCallback {

    final FormatConfirmClickListener owner;

    FormatConfirmCallback(final FormatConfirmClickListener o) {
        this.owner = o;
    }

    @Override
    public final void onCancel() {
        // nothing to do
    }

    /**
     * Starts the format on any result, whatever its value; onCancel does nothing.
     */
    @Override
    public final void onResult(final Object result) {
        FileUtils.executeTask(new FormatDeviceTask(this.owner.fragment, (byte) 0));
    }
}
