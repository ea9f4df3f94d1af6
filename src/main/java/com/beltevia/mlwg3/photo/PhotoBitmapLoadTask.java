/*
 * Loads the full bitmap for one PhotoView off the main thread and shows it when done. When the
 * view is flagged remote, the image is read through the content resolver from the view's uri.
 * Otherwise only a local cache file, whose path BackupSettings derives from that uri, is decoded,
 * and a missing file yields null. onPostExecute always hides the loading indicator but installs
 * the bitmap only if one was decoded and the view still has an image view.
 */
package com.beltevia.mlwg3.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.beltevia.mlwg3.files.BackupSettings;

import java.io.File;
import java.io.FileInputStream;

public final class PhotoBitmapLoadTask extends AsyncTask {

    private Bitmap loadBitmap() {
        Bitmap bitmap = null;
        try {            
            if (view.remote) {
                bitmap = MediaStore.Images.Media.getBitmap(view.getContext().getContentResolver(), view.uri);
            } else {
                BackupSettings.getInstance(); 
                String cachePath = BackupSettings.getCachePath(view.uri);
                File cacheFile = new File(cachePath);
                if (cacheFile.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inDither = false;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    // Gives the decoder a 32 KiB scratch buffer instead of letting it allocate its
                    // own.
                    options.inTempStorage = new byte[32 * 1024];
                    FileInputStream fs = new FileInputStream(cacheFile);
                    bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, options);
                    fs.close();
                }
            }
        } catch (Exception e) {
            // keep whatever was decoded before the failure
        }        
        // Null when the cache file is missing or nothing was decoded before an exception.
        return bitmap;
    }
    
    @Override
    protected final Object doInBackground(Object[] params) {        
        return loadBitmap();
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        PhotoView.hideLoading(view);
        Log.d("PhotoView", view.uri.toString());
        if (bitmap != null) {
            // With no image view the decoded bitmap is dropped and the page is not marked loaded.
            if (view.imageView != null) {
                PhotoView.markLoaded(view);
                view.imageView.setImage(bitmap);
                view.loadingView.stopSpin();
            }
        }
    }
    
    public PhotoBitmapLoadTask(PhotoView photoView) {
        this.view = photoView;
    }
    
    final PhotoView view;
}
