/*
 * Background refresh of the home page's storage list. It lists the drive's shares over SMB,
 * converts them to items with CredentialAwareFactory and stores them in BackupSettings. Then, on
 * the main thread, it clears the fragment's dirty mark, updates the backup rows and hides
 * progress.
 */
package com.beltevia.mlwg3;

import android.net.Uri;
import android.os.AsyncTask;

import com.app.net.SmbConnection;
import com.beltevia.mlwg3.fileops.CredentialAwareFactory;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.NetworkConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the drive's shares (its storages) over SMB for the home page, then shows the storage and
 * backup rows that match and ends the progress. A failed listing leaves no storages.
 */
final class ScanNetworkTask extends AsyncTask<Void, Void, Boolean> {
    final MainFragment fragment;

    ScanNetworkTask(MainFragment fragment, byte unused) {
        this.fragment = fragment;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        NetworkConfig network = BackupSettings.getInstance().getNetwork();
        if (network == null) {
            // With no saved config, the stored list is left as it was, unlike after a failed
            // listing.
            return false;
        }
        List<Object> shares = new ArrayList<Object>();
        SmbConnection smb = new SmbConnection();
        // The trailing slash asks for the server's top level, whose entries are its shares.
        boolean listed = smb.listUri(Uri.parse("cifs://" + network.getAddress() + "/"), shares, false);
        smb.close();
        // Runs even when listed is false, so whatever was collected, possibly nothing, replaces
        // the stored list.
        BackupSettings.updateStorageList(CredentialAwareFactory.toItemList(shares));
        return listed;
    }

    @Override
    protected final void onPostExecute(Boolean listed) {
        // The result is not checked: the page is refreshed and progress ends on success and
        // failure alike.
        MainFragment.clearDirty(fragment);
        fragment.updateBackupVisibility();
        fragment.hideProgress();
    }
}
