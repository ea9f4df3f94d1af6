/*
 * Click handler bound to a SupportFragment; the BackingUp and FileFormat support listeners do the
 * same thing, each with its own link.
 */
package com.beltevia.mlwg3.settings;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens a fixed video link in whatever app handles ACTION_VIEW. If no app can handle it,
 * startActivity throws.
 */
final class SupportGetStartedClickListener
implements View.OnClickListener {
    final SupportFragment fragment;

    SupportGetStartedClickListener(SupportFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        String url = "https://www.youtube.com/watch?v=qBOMbZ2xjgA";
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Started from the fragment, so the fragment must be attached to an activity at click
        // time.
        this.fragment.startActivity(intent);
    }
}
