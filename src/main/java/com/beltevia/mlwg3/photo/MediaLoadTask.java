/*
 * Background task that queries the device media store for images, videos or both, depending on the
 * fragment's sortType when it runs. Each row becomes a MediaItem with a file Uri built from its
 * data path, and video rows are flagged video. Images come before videos. On the main thread,
 * onPostExecute clears the fragment's selection and dirty state, hides progress, replaces the
 * items with the result and notifies the grid adapter.
 */
package com.beltevia.mlwg3.photo;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class MediaLoadTask extends AsyncTask {
    
    /**
     * Any exception while querying stops collection, and the items gathered up to that point are
     * still returned after the minimum wait.
     */
    private List<MediaItem> loadMedia() {
        long startTime = System.currentTimeMillis();
        List<MediaItem> mediaItems = new ArrayList<MediaItem>();
        try {
            // sort type 0: everything, 1: pictures only, 2: videos only
            // pictures
            if ((fragment.sortType == 0) || (fragment.sortType == 1)) {
                String[] projection = {
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA
                };
                Cursor cursor = MediaStore.Images.Media.query(fragment.getContext().getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection);
                // Column indexes are looked up once per cursor rather than per row.
                int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // An empty cursor makes moveToFirst return false, so no items are added and the
                // do-while is skipped.
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(idColumn);
                        String data = cursor.getString(dataColumn);
                        Uri uri = Uri.fromFile(new File(data));
                        mediaItems.add(new MediaItem(uri, id));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // videos
            if ((fragment.sortType == 0) || (fragment.sortType == 2)) {
                String[] projection = {
                    MediaStore.Video.VideoColumns._ID,
                    MediaStore.Video.VideoColumns.DATA
                };
                Cursor cursor = MediaStore.Video.query(fragment.getContext().getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection);
                int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(idColumn);
                        String data = cursor.getString(dataColumn);
                        Uri uri = Uri.fromFile(new File(data));
                        MediaItem mediaItem = new MediaItem(uri, id);
                        mediaItem.video = true;
                        mediaItems.add(mediaItem);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the load always takes at least two seconds
        long endTime = System.currentTimeMillis();
        int loadMinimum = 2000;
        if ((endTime - startTime) < loadMinimum) {
            try {
                // Worked example: if the queries finish after 500 ms, the task sleeps 2000 - 500 =
                // 1500 ms; after 2300 ms it does not sleep at all.
                long waitDelta = (startTime + loadMinimum) - endTime;
                Thread.sleep(waitDelta);
            } catch (InterruptedException e) {
                // An interrupt only cuts the wait short; the list is still returned.
                e.printStackTrace();
            }
        }
        return mediaItems;
    }
    
    @Override
    protected final Object doInBackground(Object[] params) {
        return loadMedia();
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        List<MediaItem> mediaItems = (List<MediaItem>) result;
        super.onPostExecute(mediaItems);
        CameraRollAlbumFragment.clearSelection(fragment);
        CameraRollAlbumFragment.clearDirty(fragment);
        fragment.hideProgress();
        // The list is cleared and refilled in place, so the adapter, which reads fragment.items,
        // sees the new contents. notifyDataSetChanged then makes the grid re-read the count and
        // rebind its cells.
        fragment.items.clear();
        fragment.items.addAll(mediaItems);
        fragment.albumAdapter.notifyDataSetChanged();
    }
    
    MediaLoadTask(CameraRollAlbumFragment cameraRollAlbumFragment, byte b) {
        this.fragment = cameraRollAlbumFragment;
    }
    
    final CameraRollAlbumFragment fragment;
}
