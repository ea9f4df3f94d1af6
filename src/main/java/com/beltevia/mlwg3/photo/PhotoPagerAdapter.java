/*
 * Feeds the photo pager one PhotoView page per PhotoItem in the owning fragment's photos list.
 * Each page copies its item's uri and position and is flagged remote when the fragment is
 * read-only, which makes PhotoBitmapLoadTask read it through the content resolver. For a writable
 * fragment, a page whose local cache file does not yet exist has its uri queued on MediaLibrary.
 */
package com.beltevia.mlwg3.photo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.video.media.MediaLibrary;

import java.io.File;

final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    public PhotoPagerAdapter(PhotoFragment photoFragment, FragmentManager fm) {
        super(fm); 
        fragment = photoFragment;
        fragmentManager = fm;
    }
    
    @Override
    public final int getCount() {
        return fragment.photos.size();
    }

    @Override
    public final Fragment getItem(int position) {
        PhotoView page = new PhotoView();
        page.uri = this.fragment.photos.get(position).uri;
        page.position = this.fragment.photos.get(position).position;
        page.remote = this.fragment.readOnly;
        // pageIndex holds the pager index, which can differ from the PhotoItem's own position.
        page.pageIndex = position;

        // Read-only pages load straight from their uri, so only writable ones check for and
        // request a cache file.
        if (!this.fragment.readOnly) {
            BackupSettings.getInstance();
            String cachePath = BackupSettings.getCachePath(page.uri);
            File cacheFile = new File(cachePath);
            if (!cacheFile.exists()) {
                MediaLibrary.getInstance().enqueue(page.uri);
            }
        }
        
        String fragmentName = "ImagePagerAdapter.Item." + position;
        fragmentManager.beginTransaction().add(page, fragmentName);
        return page;
    }

    @Override
    public final int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager treat every page as gone on
        // notifyDataSetChanged, so all visible pages are rebuilt from the current photos list.
        return POSITION_NONE;
    }

    final PhotoFragment fragment;

    private FragmentManager fragmentManager;
}
