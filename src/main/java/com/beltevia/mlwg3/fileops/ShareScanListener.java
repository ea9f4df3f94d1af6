/*
 * Once the media scanner reports a uri for a scanned file, builds an ACTION_SEND intent carrying
 * that uri as EXTRA_STREAM with read permission granted, and starts it through a "Send Email"
 * chooser from owner.fragment's activity.
 */
package com.beltevia.mlwg3.fileops;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

final class ShareScanListener implements MediaScannerConnection.OnScanCompletedListener {
    final FileActionManager owner;

    ShareScanListener(FileActionManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        Intent email = new Intent();
        email.setAction("android.intent.action.SEND");
        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        email.setType("application/mail");
        email.putExtra(Intent.EXTRA_BCC, "");
        email.putExtra(Intent.EXTRA_STREAM, uri);
        Intent chooser = Intent.createChooser(email, "Send Email");
        owner.fragment.getActivity().startActivity(chooser);
    }
}
