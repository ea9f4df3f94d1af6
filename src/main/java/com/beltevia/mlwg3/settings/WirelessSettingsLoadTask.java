/*
 * Reads the SSID, the 5g SSID and the WPA2 password from the drive in the background into the
 * wireless setup fragment's fields, then fills the form on the main thread. The fragment's loaded
 * flag records whether an SSID came back. onPostExecute uses that flag to enable or disable every
 * input and the apply button.
 */
package com.beltevia.mlwg3.settings;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.beltevia.mlwg3.discovery.DriveClient;

final class WirelessSettingsLoadTask extends AsyncTask<Void, Void, Void> {

    final WirelessSetupFragment fragment;

    WirelessSettingsLoadTask(final WirelessSetupFragment f) {
        this.fragment = f;
    }

    WirelessSettingsLoadTask(final WirelessSetupFragment f, final byte unused) {
        this(f);
    }

    @Override
    protected final Void doInBackground(final Void... params) {
        return loadWirelessSettings();
    }

    private Void loadWirelessSettings() {
        // The fields are cleared first, so a failed read never leaves values from an earlier load.
        this.fragment.ssid = "";
        this.fragment.ssid5g = "";
        this.fragment.wpaEnabled = false;
        this.fragment.wpa2Password = "";

        final long startTime = System.currentTimeMillis();

        try {
            final DriveClient client = DriveClient.getInstance();

            this.fragment.ssid = client.getSsid(false);
            this.fragment.ssid5g = client.getSsid(true);
            this.fragment.wpa2Password = client.getWpa2Password();

            // Security counts as on exactly when a non-empty password was read.
            this.fragment.wpaEnabled = !TextUtils
                    .isEmpty(this.fragment.wpa2Password);

            final long currentTime = System.currentTimeMillis();

            // Pads the load to two seconds. For example, a read that finishes after 500 ms sleeps
            // 1500 ms more. An exception skips the padding.
            if (currentTime - startTime < 2000) {
                Thread.sleep(startTime + 2000 - currentTime);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // An empty SSID, whether the drive returned it or an exception left it, marks the load as
        // failed. All fields are then wiped, so a partial read is not shown.
        if (TextUtils.isEmpty(this.fragment.ssid)) {
            this.fragment.loaded = false;
            this.fragment.ssid = "";
            this.fragment.ssid5g = "";
            this.fragment.wpaEnabled = false;
            this.fragment.wpa2Password = "";
        } else {
            this.fragment.loaded = true;
        }

        return null;
    }

    @Override
    protected final void onPostExecute(final Void result) {
        super.onPostExecute(result);

        WirelessSetupFragment.resetDirty(this.fragment);

        this.fragment.hideProgress();

        this.fragment.ssidView.setEnabled(this.fragment.loaded);
        this.fragment.ssid5gView.setEnabled(this.fragment.loaded);
        this.fragment.passwordView.setEnabled(this.fragment.loaded);
        this.fragment.applyButton.setEnabled(this.fragment.loaded);

        this.fragment.ssidView.setText(this.fragment.ssid);
        this.fragment.ssid5gView.setText(this.fragment.ssid5g);
        this.fragment.passwordView.setText(this.fragment.wpa2Password);
        this.fragment.securitySwitch.setChecked(this.fragment.wpaEnabled);

        // INVISIBLE rather than GONE keeps the password section's space in the layout while
        // security is off.
        if (this.fragment.wpaEnabled) {
            this.fragment.passwordSection.setVisibility(View.VISIBLE);
        } else {
            this.fragment.passwordSection.setVisibility(View.INVISIBLE);
        }
    }
}
