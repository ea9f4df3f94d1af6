/*
 * Holds one PhotoFragment and passes it to the static moveCurrent on every click; it has the same
 * shape as the Copy and Rename listeners and differs only in the method it calls.
 */
package com.beltevia.mlwg3.photo;

import android.view.View;

/**
 * Forwards clicks to PhotoFragment.moveCurrent for the fragment given at construction.
 */
final class PhotoMoveClickListener implements View.OnClickListener {

    PhotoMoveClickListener(PhotoFragment photoFragment) {
        fragment = photoFragment;
    }
    
    @Override
    public final void onClick(View v) {
        PhotoFragment.moveCurrent(fragment);
    }
    
    final PhotoFragment fragment;
}
