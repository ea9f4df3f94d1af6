/*
 * Lists the root of the configured network address over an SmbConnection off the main thread and
 * stores the converted entries as the app's storage list. It then returns the checked,
 * non-internal entries. onPostExecute on the main thread clears the fragment's dirty flag and
 * hides the progress indicator. It then replaces the fragment's storages with the result and
 * refreshes the adapter.
 */
package com.beltevia.mlwg3.settings;

import android.net.Uri;
import android.os.AsyncTask;

import com.app.net.SmbConnection;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.DeviceType;
import com.beltevia.mlwg3.files.MediaItem;
import com.beltevia.mlwg3.files.NetworkConfig;
import com.beltevia.mlwg3.fileops.CredentialAwareFactory;

import java.util.ArrayList;
import java.util.List;

final class StorageScanTask
        extends AsyncTask<Void, Void, List<MediaItem>> {

    final StorageInfoFragment fragment;

    StorageScanTask(StorageInfoFragment fragment) {
        this.fragment = fragment;
    }

    private static List<MediaItem> scanDevices() {
        List<MediaItem> result;
        try {
            long startTime = System.currentTimeMillis();
            NetworkConfig network = BackupSettings.getInstance().getNetwork();
            // With no network configured the result is null, which onPostExecute turns into an
            // empty list on screen.
            if(network == null) result = null;
            else {
                Uri targetUri = Uri.parse("cifs://" + network.getAddress() + "/");
                List<Object> fileList = new ArrayList<Object>();
                SmbConnection con = new SmbConnection();
                con.listUri(targetUri, fileList, false);
                con.close();
	            // The listing is stored before filtering, and the loop reads the instance's
	            // storages afterwards.
	            BackupSettings.updateStorageList(CredentialAwareFactory.toItemList(fileList));
                result = new ArrayList<MediaItem>();
                // INTERNAL entries and unchecked entries are kept out of what the page shows.
                for(MediaItem item: BackupSettings.getInstance().storages) {
	                if(item.rank != DeviceType.INTERNAL && item.checked) result.add(item);
                }
                long endTime = System.currentTimeMillis();
                // keep the progress indicator up for at least two seconds
                if (endTime - startTime < 2000) Thread.sleep((startTime + 2000) - endTime);
            }
        }
        catch (Exception exc) {
            exc.printStackTrace();
            // Any failure gives null, and so an empty list, whether it comes from listing,
            // conversion or the sleep.
            result = null;
        }
        return result;
    }

    protected final List<MediaItem> doInBackground(Void... params) {
        return scanDevices();
    }

    protected final void onPostExecute(List<MediaItem> result) {
        super.onPostExecute(result);
        StorageInfoFragment.resetDirty(this.fragment);
        this.fragment.hideProgress();
        this.fragment.storages.clear();
        if(result != null) this.fragment.storages.addAll(result);
        this.fragment.storageAdapter.notifyDataSetChanged();
    }

}
