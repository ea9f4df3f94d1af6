/*
 * Defers a permission-denied error dialog by one AsyncTask round trip. doInBackground only echoes
 * the request code, and onPostExecute picks the message and shows it on the main thread.
 */
package com.beltevia.mlwg3;

import android.os.AsyncTask;

import com.beltevia.mlwg3.dialog.MessageDialog;

/**
 * Shows why a backup or explorer page did not open after a permission was refused: request 100
 * storage, 101 contacts, 102 calendar. It runs as a task so the dialog shows after the permission
 * callback has returned.
 */
final class ShowPermissionErrorTask extends AsyncTask<Integer, Void, Integer> {
    final MainFragment fragment;

    ShowPermissionErrorTask(MainFragment fragment, byte unused) {
        this.fragment = fragment;
    }

    @Override
    protected final Integer doInBackground(Integer... params) {
        return params[0];
    }

    @Override
    protected final void onPostExecute(Integer requestCode) {
        int messageId;
        if (requestCode == 101) {
            messageId = R.string.permission_contacts_denied;
        } else if (requestCode == 102) {
            messageId = R.string.permission_calendar_denied;
        } else {
            messageId = R.string.permission_storage_denied;
        }
        // A fragment that is no longer attached has no FragmentManager, so the dialog is skipped
        // rather than shown.
        if (fragment.getFragmentManager() != null) {
            MessageDialog.createError(messageId, R.string.error).show(fragment.getFragmentManager(), "MessageDialog");
        }
    }
}
