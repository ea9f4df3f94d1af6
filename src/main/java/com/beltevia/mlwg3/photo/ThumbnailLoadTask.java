/*
 * Background loader for a RecyclingImageView's thumbnails that drains the view's shared
 * pendingRequests list. A request with a non-empty path decodes that file. Otherwise a
 * non-negative thumbnailId is looked up as an image mini thumbnail, then as a video one. Once the
 * list is empty, the last decoded bitmap is wrapped in a RecyclingBitmapDrawable, which
 * onPostExecute installs with the request's scale type.
 */
package com.beltevia.mlwg3.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;

final class ThumbnailLoadTask extends AsyncTask {
    
    private ThumbnailRequest loadThumbnail() {        
        ThumbnailRequest request = null;
        Bitmap bitmap = null;
        // Repeats while requests keep arriving during a decode. Example: A and B are queued, so B
        // is served; if C is added meanwhile, a second pass serves C.
        while (view.pendingRequests.size() > 0) {
            // A bitmap decoded for a request that has since been superseded is recycled before the
            // next pass, so only the final request's bitmap survives.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
                System.gc();
            }
            // only the newest pending request is served, older ones are dropped
            synchronized (view.pendingRequests) {              
                // Reading the last entry and clearing the list under its lock keeps a request
                // added by another thread that locks the same list from slipping in between the
                // two steps.
                int lastIndex = view.pendingRequests.size() - 1;
                request = view.pendingRequests.get(lastIndex);
                view.pendingRequests.clear();
            }            
            try {
                if (!TextUtils.isEmpty(request.path)) {                            
                    File cacheFile = new File(request.path);
                    if (cacheFile.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inDither = false;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        options.inTempStorage = new byte[32 * 1024];
                        FileInputStream fs = new FileInputStream(cacheFile);
                        bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, options);
                        fs.close();
                    }
                } else if (request.thumbnailId >= 0) {
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(view.getContext().getContentResolver(),
                            request.thumbnailId, MediaStore.Images.Thumbnails.MINI_KIND, null);
                    // Falls back to the video thumbnail store when the image store has none for
                    // this id.
                    if (bitmap == null) {
                        bitmap = MediaStore.Video.Thumbnails.getThumbnail(view.getContext().getContentResolver(),
                                request.thumbnailId, MediaStore.Video.Thumbnails.MINI_KIND, null);
                    }
                } 
            } catch (Exception e) {
                // keep whatever was decoded before the failure
            }
        }
        
        // Runs only after the queue has been fully drained, before the result is wrapped.
        RecyclingImageView.clearPending(view);
        if (bitmap != null) {
            request.drawable = new RecyclingBitmapDrawable(view.getResources(), bitmap);
        } else {
            request.drawable =  null;
        }        
        return request;                        
    }
    
    @Override
    protected final Object doInBackground(Object[] params) {
        return loadThumbnail();
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        ThumbnailRequest request = (ThumbnailRequest) result;
        super.onPostExecute(request);
        if (request != null) {
            // With no drawable, the view keeps whatever it was already showing.
            if (request.drawable != null) {
                view.setImageDrawable(request.drawable);
                view.setScaleType(request.scaleType);
            }
        }
    }
    
    ThumbnailLoadTask(RecyclingImageView view) {
        this.view = view;
    }
    
    final RecyclingImageView view;
}
