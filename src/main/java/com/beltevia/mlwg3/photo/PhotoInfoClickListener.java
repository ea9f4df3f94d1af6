package com.beltevia.mlwg3.photo;

import android.view.View;

/**
 * Forwards clicks to PhotoFragment.moveCurrent for the fragment given at construction.
 */
final class PhotoInfoClickListener implements View.OnClickListener {

    PhotoInfoClickListener(PhotoFragment photoFragment) {
        fragment = photoFragment;
    }
    
    @Override
    public final void onClick(View v) {
        PhotoFragment.moveCurrent(fragment);
    }
    
    final PhotoFragment fragment;
}
