/*
 * Builds one raw "set" command from the wireless setup fragment's SSIDs and password and sends it
 * to the drive in the background. On success it shows a completion dialog whose callback returns
 * the fragment to the previous screen. Nothing is shown when the save fails.
 */
package com.beltevia.mlwg3.settings;

import android.os.AsyncTask;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.dialog.MessageDialog;
import com.beltevia.mlwg3.discovery.DriveClient;

final class WirelessSettingsSaveTask extends AsyncTask<Void, Void, Boolean> {

    final WirelessSetupFragment fragment;

    WirelessSettingsSaveTask(final WirelessSetupFragment f) {
        this.fragment = f;
    }

    WirelessSettingsSaveTask(final WirelessSetupFragment f, final byte unused) {
        this(f);
    }

    @Override
    protected final Boolean doInBackground(final Void... params) {
        return saveWirelessSettings();
    }

    private Boolean saveWirelessSettings() {
        boolean result = false;

        // Each value is placed between double quotes, so values containing a quote or a control
        // character are rejected before any command is built. The password is checked only when
        // security is on.
        if (!isQuotable(this.fragment.ssid)
                || !isQuotable(this.fragment.ssid5g)
                || (this.fragment.wpaEnabled
                        && !isQuotable(this.fragment.wpa2Password))) {
            return result;
        }

        try {
            final DriveClient client = DriveClient.getInstance();

            String command = "set ssid=\"" + this.fragment.ssid + "\"";

            command += " ssid_5g=\"" + this.fragment.ssid5g + "\"";

            // The same password is sent for both bands. With security off, both are sent as empty
            // strings.
            if (this.fragment.wpaEnabled) {
                command += " wpa2_password=\"" + this.fragment.wpa2Password
                        + "\"";
                command += " wpa2_password_5g=\"" + this.fragment.wpa2Password
                        + "\"";
            } else {
                command += " wpa2_password=\"\"";
                command += " wpa2_password_5g=\"\"";
            }

            result = client.sendRaw(command);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns false for a double quote, any char below 0x20, or 0x7f. For example, a tab in
     * "home<tab>net" fails. Null and empty values return true.
     */
    private static boolean isQuotable(final String value) {
        if (value == null) {
            return true;
        }

        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);

            if (c == '"' || c < 0x20 || c == 0x7f) {
                return false;
            }
        }

        return true;
    }

    @Override
    protected final void onPostExecute(final Boolean result) {
        super.onPostExecute(result);

        if (result) {
            final int messageId = R.string.succeeded_to_save_settings;
            final int titleId = R.string.complete;

            final MessageDialog dialog = MessageDialog.createComplete(messageId,
                    titleId);

            dialog.setListener(new WirelessSaveDialogCallback(this));

            dialog.show(this.fragment.getFragmentManager(), "MessageDialog");
        }
    }
}
