/*
 * Click handler bound to a SupportFragment; the FileFormat and GetStarted support listeners do the
 * same thing, each with its own link.
 */
package com.beltevia.mlwg3.settings;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens a fixed video link with ACTION_VIEW, so whichever installed app handles that link shows
 * it.
 */
final class SupportBackingUpClickListener implements View.OnClickListener {

    final SupportFragment fragment;

    SupportBackingUpClickListener(final SupportFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onClick(final View v) {
        final String url = "https://www.youtube.com/watch?v=79JZh8wcQyY";

        final Uri uri = Uri.parse(url);

        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // Started from the fragment, so the fragment must be attached to an activity at click
        // time.
        this.fragment.startActivity(intent);
    }
}
