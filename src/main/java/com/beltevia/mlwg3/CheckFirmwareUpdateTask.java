/*
 * Background check for a firmware update. It builds a query from the stored network config's model
 * and four-part firmware version and reads the server's reply. It stores the reply's URL and MD5
 * on the activity and, on success, hands control to MainActivity.checkFirmware on the main thread.
 * A missing config, a network error or a short reply yields false, and nothing further happens.
 */
package com.beltevia.mlwg3;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.NetworkConfig;
import com.beltevia.mlwg3.files.Version;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the firmware update server (address: R.string.firmware_update_server) whether an image
 * newer than the drive's firmware exists for its model. The answer is empty, or two lines: the
 * image's URL and its MD5 in hex, which go to firmwareUrl and firmwareMd5.
 */
final class CheckFirmwareUpdateTask extends AsyncTask<Void, Void, Boolean> {
    final MainActivity activity;

    CheckFirmwareUpdateTask(MainActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        try {
            NetworkConfig network = BackupSettings.getInstance().getNetwork();
            // Without a saved drive config there is nothing to ask about.
            if (network == null) {
                return false;
            }
            Version v = network.firmwareVersion;
            String query = BackupSettings.getString(R.string.firmware_update_server) + "check?model="
                    + Uri.encode(network.model) + "&version=" + v.major + "." + v.minor + "." + v.build + "." + v.revision;
            HttpURLConnection connection = (HttpURLConnection) new URL(query).openConnection();
            // A 5 s connect timeout and a 10 s read timeout keep the task from waiting forever on
            // an unreachable server.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String url = reader.readLine();
            String md5 = reader.readLine();
            reader.close();
            connection.disconnect();
            // readLine returns null for a missing line, which isEmpty treats as empty, so an empty
            // or one-line reply means no update.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) {
                return false;
            }
            activity.firmwareUrl = url.trim();
            activity.firmwareMd5 = md5.trim();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected final void onPostExecute(Boolean available) {
        // doInBackground always returns a non-null Boolean, so the unboxing here cannot fail.
        if (available) {
            MainActivity.checkFirmware(activity);
        }
    }
}
