/*
 * Renames one file or folder in the background, using File.renameTo for file uris and
 * SmbConnection.renameEntry for any other scheme, with the new name taken from params[0]. On
 * success the task returns the renamed uri, and onPostExecute passes the old and new uri to each
 * listener of the owning FileActionManager with code 102. Otherwise it shows an error dialog whose
 * RenameDialogListener reopens the rename dialog for the same uri.
 */
package com.beltevia.mlwg3.fileops;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.app.net.SmbConnection;
import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.dialog.MessageDialog;
import com.beltevia.mlwg3.files.BackupSettings;

import java.io.File;
import java.util.Iterator;

final class RenameTask extends AsyncTask {

    final FileActionManager owner;
    Uri uri;

    public RenameTask(FileActionManager owner, Uri uri) {
        super();
        this.owner = owner;
        this.uri = uri;
    }

    private Uri renameFile(String... params) {
        String newName = params[0];
        try {
            boolean result = false;
            if (TextUtils.equals(uri.getScheme(), "file")) {
                Uri rootUri = BackupSettings.getParentUri(uri);
                File file = new File(uri.getPath());
                // The new name is resolved against the old parent, so the item stays in its
                // folder.
                result = file.renameTo(new File(BackupSettings.resolveUri(rootUri, newName).getPath()));
            } else {
                SmbConnection connection = new SmbConnection();
                result = connection.renameEntry(uri, newName);
                connection.close();
            }
            if (result) {
                // The returned uri is rebuilt from the parent and new name, not read back from the
                // server or file system.
                return BackupSettings.buildUri(BackupSettings.getParentUri(uri),
                        newName,
                        uri.toString().endsWith("/"));
            }
        } catch (Exception e) {
        }
        // A false rename result and any exception both end here, and a null result makes
        // onPostExecute show the error dialog.
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return renameFile((String[]) params);
    }

    @Override
    protected final void onPostExecute(Object resultObj) {
        Uri result = (Uri) resultObj;
        super.onPostExecute(result);
        if (result != null) {
            synchronized (owner.listeners) {
                Iterator iterator = owner.listeners.iterator();

                while (iterator.hasNext()) {
                    ResultCallback listener = (ResultCallback) iterator.next();
                    listener.onResult(uri, result, 102);
                }
            }
        } else {
            MessageDialog msgDialog = MessageDialog.createError(R.string.cannot_rename_file, R.string.error);
            msgDialog.cancelHidden = false;
            msgDialog.setListener(new RenameDialogListener(this));
            msgDialog.show(owner.fragmentManager, "MessageDialog");
        }
    }//onPostExecute
}//RenameTask
