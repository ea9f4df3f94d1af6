/*
 * Holds one PhotoFragment and passes it to the static copyCurrent on every click; it has the same
 * shape as the Move and Rename listeners and differs only in the method it calls.
 */
package com.beltevia.mlwg3.photo;

import android.view.View;

/**
 * Forwards clicks to PhotoFragment.copyCurrent for the fragment given at construction.
 */
final class PhotoCopyClickListener implements View.OnClickListener {

    PhotoCopyClickListener(PhotoFragment photoFragment) {
        fragment = photoFragment;
    }
    
    @Override
    public final void onClick(View v) {
        PhotoFragment.copyCurrent(fragment);
    }
    
    final PhotoFragment fragment;

}
