/*
 * Click listener that calls PhotoFragment.showInfo for the fragment given to its constructor,
 * whatever view was clicked.
 */
package com.beltevia.mlwg3.photo;

import android.view.View;

final class PhotoInfoClickListener implements View.OnClickListener {

    PhotoInfoClickListener(PhotoFragment photoFragment) {
        fragment = photoFragment;
    }
    
    @Override
    public final void onClick(View v) {
        PhotoFragment.showInfo(fragment);
    }
    
    final PhotoFragment fragment;    
}
