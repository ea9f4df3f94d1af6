/*
 * Dialog callback that starts the firmware download on confirmation. Each OK creates a fresh task,
 * since an AsyncTask can be executed only once.
 */
package com.beltevia.mlwg3;

import com.beltevia.mlwg3.dialog.DialogCallback;

/**
 * OK on the "download over mobile data?" question starts the firmware download; cancel does
 * nothing.
 */
final class MobileDownloadDialogListener implements DialogCallback {
    final MainActivity activity;

    MobileDownloadDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onResult(Object result) {
        // The dialog's result value is ignored; only the confirmation matters.
        new DownloadFirmwareTask(activity, (byte) 0).execute(new Void[0]);
    }
}
