package com.beltevia.mlwg3.photo;

import android.view.View;

/**
 * Forwards clicks to PhotoFragment.shareCurrent for the fragment given at construction.
 */
final class PhotoShareClickListener implements View.OnClickListener {

    PhotoShareClickListener(PhotoFragment photoFragment) {
        fragment = photoFragment;
    }
    
    @Override
    public final void onClick(View v) {
        PhotoFragment.shareCurrent(fragment);
    }
    
    final PhotoFragment fragment;
}
