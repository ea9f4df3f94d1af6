/*
 * Measures storage for the cache info page off the main thread, then fills the fragment's storage
 * view. doInBackground writes availableBytes and cacheBytes straight into the fragment.
 * onPostExecute, which AsyncTask runs afterwards on the main thread, reads them back. It then
 * clears the fragment's dirty flag, hides the progress indicator and sets the view's sizes and
 * progress.
 */
package com.beltevia.mlwg3.settings;

import android.os.AsyncTask;

import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileUtils;

import java.io.File;

final class CacheInfoLoadTask
        extends AsyncTask<Void, Void, Void> {

    final CacheInfoFragment fragment;

    CacheInfoLoadTask(CacheInfoFragment fragment) {
        this.fragment = fragment;
    }

    protected final Void doInBackground(Void... params) {
        long startTime = System.currentTimeMillis();
        try {
            // availableBytes is the free space on the external root. cacheBytes below gets the
            // summed size of the app and image cache folders.
            this.fragment.availableBytes = FileUtils.getAvailableSpace(BackupSettings.getExternalRoot());
            String dirAppCache = BackupSettings.getInstance().getAppCachePath();
            long appCacheSize = FileUtils.calculateSize(new File(dirAppCache));
            String dirImageCache = BackupSettings.getInstance().getStorageRoot() + "/ImageCaches/";
            long imageCacheSize = FileUtils.calculateSize(new File(dirImageCache));
            this.fragment.cacheBytes = appCacheSize + imageCacheSize;
            long endTime = System.currentTimeMillis();
            // keep the progress indicator up for at least two seconds
            if(endTime - startTime < 2000) Thread.sleep((startTime + 2000) - endTime);
        }
        catch (Exception exc) {
            exc.printStackTrace();
	        // Any failure sets both values to -1, and onPostExecute hands them to the view as
	        // sizes unchanged. This includes an interrupted sleep.
	        this.fragment.availableBytes = -1;
	        this.fragment.cacheBytes = -1;
        }
        return null;
    }

    protected final void onPostExecute(Void result) {
        super.onPostExecute(result);
        CacheInfoFragment.resetDirty(this.fragment);
        this.fragment.hideProgress();
	    this.fragment.storageInfoView.setTotalSize(this.fragment.availableBytes);
	    this.fragment.storageInfoView.setUsedSize(this.fragment.cacheBytes);
	    // Progress is the cache's share of cache plus free space, so 25 cached and 75 free give
	    // 0.25. When neither value is positive, as after a failure or with both at zero, progress
	    // is -1 and no division happens.
	    double progress = (this.fragment.availableBytes > 0 || this.fragment.cacheBytes > 0)
			    ? (double)this.fragment.cacheBytes / (this.fragment.cacheBytes + this.fragment.availableBytes) : -1;
	    this.fragment.storageInfoView.setProgress(progress);
    }

}
