/*
 * Fetches the firmware version from the drive and derives a model name from the stored network
 * config in the background. Both are written straight into fields of the system info fragment.
 * onPostExecute then shows them, resets the fragment's dirty state, decides from the version
 * whether the format row is visible, and hides the progress indicator.
 */
package com.beltevia.mlwg3.settings;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.beltevia.mlwg3.discovery.DriveClient;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.NetworkConfig;
import com.beltevia.mlwg3.files.Version;

final class SystemInfoLoadTask extends AsyncTask<Void, Void, Void> {

    final SystemInfoFragment fragment;

    SystemInfoLoadTask(final SystemInfoFragment f) {
        this.fragment = f;
    }

    /**
     * The byte argument is unused; both constructors only set the fragment.
     */
    SystemInfoLoadTask(final SystemInfoFragment f, final byte unused) {
        this(f);
    }

    @Override
    protected final Void doInBackground(final Void... params) {
        return loadSystemInfo();
    }

    private Void loadSystemInfo() {
        try {
            final DriveClient client = DriveClient.getInstance();

            final long startTime = System.currentTimeMillis();

            this.fragment.firmwareVersion = client.getFirmwareVersion();

            // When the drive returns null or empty, "--" is shown in its place.
            if (TextUtils.isEmpty(this.fragment.firmwareVersion)) {
                this.fragment.firmwareVersion = "--";
            }

            // The name is set to "--" first, so an unknown model or a null network keeps the
            // placeholder. Each check compares the same value, so at most one match overwrites it.
            this.fragment.modelName = "--";

            final NetworkConfig network = BackupSettings.getInstance()
                    .getNetwork();

            if (network != null) {
                if (TextUtils.equals(network.model, "mlw2")) {
                    this.fragment.modelName = "MobileLite G2";
                }

                if (TextUtils.equals(network.model, "mlw3")) {
                    this.fragment.modelName = "MobileLite G3";
                }

                if (TextUtils.equals(network.model, "mlw3pro")) {
                    this.fragment.modelName = "MobileLite G3 Pro";
                }
            }

            final long currentTime = System.currentTimeMillis();

            final long delta = currentTime - startTime;

            // Pads the run to at least two seconds. For example, a 700 ms fetch sleeps 1300 ms
            // more. An exception above skips the padding.
            if (delta < 2000) {
                Thread.sleep(2000 - delta);
            }
        } catch (final Exception ignore) {
        }

        return null;
    }

    @Override
    protected final void onPostExecute(final Void result) {
        super.onPostExecute(result);

        this.fragment.firmwareLabel.setText(this.fragment.firmwareVersion);
        this.fragment.modelLabel.setText(this.fragment.modelName);

        SystemInfoFragment.resetDirty(this.fragment);

        final Version version = Version.parse(this.fragment.firmwareVersion);

        // The format row shows only for major version 4 at or above 4.0.0.15. Any other major
        // version hides it.
        if (version.major == 4 && version.compareWith(Version.parse("4.0.0.15")) >= 0) {
            this.fragment.formatItem.setVisibility(View.VISIBLE);
        } else {
            this.fragment.formatItem.setVisibility(View.GONE);
        }

        this.fragment.hideProgress();
    }
}
