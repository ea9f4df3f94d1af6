/*
 * Asks the DriveClient singleton, off the main thread, whether Ethernet WAN is on, then updates
 * the RouterSetupFragment on the main thread. onPostExecute clears the fragment's dirty flag and
 * sets bridgingEnabled to the opposite of the answer. It then colours the bridging status text to
 * match.
 */
package com.beltevia.mlwg3.settings;

import android.os.AsyncTask;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.discovery.DriveClient;

final class RouterStatusLoadTask
        extends AsyncTask<Void, Void, Boolean> {
    final RouterSetupFragment fragment;

    RouterStatusLoadTask(RouterSetupFragment fragment) {
        this.fragment = fragment;
    }

    private static Boolean queryEthernetWan() {
        Boolean result;
        try {
            DriveClient client = DriveClient.getInstance();
            result = client.isEthernetWanOn();
        } catch (Exception exc) {
            exc.printStackTrace();
            // Any exception counts as Ethernet WAN off, so the fragment then marks bridging as
            // enabled.
            result = false;
        }
        return result;
    }

    protected final Boolean doInBackground(Void... params) {
        return queryEthernetWan();
    }

    protected final void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The dirty flag is cleared first, so a later initViews on the fragment can start another
        // query.
        RouterSetupFragment.resetDirty(this.fragment);
        this.fragment.bridgingEnabled = !result;
        if(result) this.fragment.bridgingStatusText.setTextColor(this.fragment.getResources().getColor(R.color.border));
        else this.fragment.bridgingStatusText.setTextColor(this.fragment.getResources().getColor(R.color.black));
    }
}
