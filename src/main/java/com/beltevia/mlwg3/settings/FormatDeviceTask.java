/*
 * Runs the drive's safeRemoveFormat off the main thread and reports the outcome in a dialog titled
 * for the format: a completion dialog on true, an error dialog on false.
 */
package com.beltevia.mlwg3.settings;

import android.os.AsyncTask;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.dialog.MessageDialog;
import com.beltevia.mlwg3.discovery.DriveClient;

final class FormatDeviceTask extends AsyncTask<Void, Void, Boolean> {

    final SystemInfoFragment fragment;

    private FormatDeviceTask(final SystemInfoFragment f) {
        this.fragment = f;
    }

    /**
     * The byte argument is unused. FormatConfirmCallback passes 0 to build the task through this
     * package-visible constructor.
     */
    FormatDeviceTask(final SystemInfoFragment f, final byte unused) {
        this(f);
    }

    @Override
    protected final Boolean doInBackground(final Void... params) {
        return formatDevice();
    }

    /**
     * Any exception, including one from getting the client, is swallowed and reported as false, so
     * the user sees the format failed message.
     */
    private static Boolean formatDevice() {
        boolean result = false;

        try {
            final DriveClient client = DriveClient.getInstance();

            result = client.safeRemoveFormat();
        } catch (final Exception ignore) {
        }

        return result;
    }

    @Override
    protected final void onPostExecute(final Boolean result) {
        super.onPostExecute(result);

        final int messageId = result ? R.string.format_complete : R.string.format_failed;
        final int titleId = R.string.format_mlw_pro;

        final MessageDialog dialog = result ? MessageDialog.createComplete(messageId,
                titleId) : MessageDialog.createError(messageId, titleId);

        dialog.show(this.fragment.getFragmentManager(), "MessageDialog");
    }
}
