package com.beltevia.mlwg3.photo;

import android.view.View;

/**
 * Forwards clicks to PhotoFragment.deleteCurrent for the fragment given at construction.
 */
final class PhotoDeleteClickListener implements View.OnClickListener {

    PhotoDeleteClickListener(PhotoFragment photoFragment) {
        fragment = photoFragment;
    }
    
    @Override
    public final void onClick(View v) {
        PhotoFragment.deleteCurrent(fragment);
    }
    
    final PhotoFragment fragment;
}
