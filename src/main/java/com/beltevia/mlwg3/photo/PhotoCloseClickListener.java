/*
 * Holds one PhotoFragment, assigned in the constructor and declared below it, and calls that
 * fragment's goBack on each click.
 */
package com.beltevia.mlwg3.photo;

import android.view.View;

/**
 * Forwards clicks to goBack on the fragment given at construction.
 */
final class PhotoCloseClickListener implements View.OnClickListener {

    PhotoCloseClickListener(PhotoFragment photoFragment) {
        fragment = photoFragment;
    }
    
    @Override
    public final void onClick(View v) {
        fragment.goBack();
    }
    
    final PhotoFragment fragment;
}
