/*
 * Holds one PhotoFragment and passes it to the static renameCurrent on every click; it has the
 * same shape as the Copy and Move listeners and differs only in the method it calls.
 */
package com.beltevia.mlwg3.photo;

import android.view.View;

/**
 * Forwards clicks to PhotoFragment.renameCurrent for the fragment given at construction.
 */
final class PhotoRenameClickListener implements View.OnClickListener {

    PhotoRenameClickListener(PhotoFragment photoFragment) {
        fragment = photoFragment;
    }
    
    @Override
    public final void onClick(View v) {
        PhotoFragment.renameCurrent(fragment);
    }
    
    final PhotoFragment fragment;
}
