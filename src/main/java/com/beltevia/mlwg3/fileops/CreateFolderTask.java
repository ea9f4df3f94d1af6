/*
 * Creates one folder in the background, either on a cifs share through SmbConnection or on the
 * local file system, and refuses when the parent already holds an entry with the same name
 * ignoring case. doInBackground reads the target uri from params[0] and keeps it in uri.
 * onPostExecute then runs on the main thread and either notifies each listener of the owning
 * FileActionManager or, after a name clash, shows an error dialog. That dialog's
 * CreateFolderDialogListener reads uri back through this task to reopen the create-folder dialog.
 */
package com.beltevia.mlwg3.fileops;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.app.net.SmbConnection;
import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.dialog.MessageDialog;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

final class CreateFolderTask extends AsyncTask {

    /**
     * Set to 100 only on a name clash; onPostExecute shows the error dialog only for that value,
     * so other failures end without a message.
     */
    private int errorCode;
    final FileActionManager owner;
    Uri uri;

    private CreateFolderTask(FileActionManager owner) {
        this.errorCode = 0;
        this.owner = owner;
    }

    CreateFolderTask(FileActionManager owner, byte unused) {
        this(owner);
    }

    private Boolean createFolder(Uri... params) {
        boolean result = false;
        uri = params[0];

        try {
            boolean isDirectory = uri.toString().endsWith("/");
            String filename = BackupSettings.getFileName(uri.getPath());
            String destType = uri.getScheme();
            // A scheme other than cifs or file matches neither branch and returns false without an
            // error code.
            if (TextUtils.equals(destType, "cifs")) {
                ArrayList entries = new ArrayList();
                SmbConnection conn = new SmbConnection();
                // A failed parent listing skips creation and leaves result false. The match is
                // case-insensitive, so creating "Data" is refused when "data" exists.
                if (conn.listUri(BackupSettings.getParentUri(uri),
                        entries,
                        false)) {
                    Iterator iterator = CredentialAwareFactory.toItemList(entries).iterator();
                    while (iterator.hasNext()) {
                        if (TextUtils.equals(((FileEntry) iterator.next()).name.toLowerCase(), filename.toLowerCase())) {
                            errorCode = 100;
                            conn.close();
                            return false;
                        }
                    }
                    result = conn.createEntry(uri);
                }
                conn.close();
            }
            if (TextUtils.equals(destType, "file")) {
                File folder = new File(BackupSettings.getParentPath(uri.getPath()));
                for (File child : folder.listFiles()) {
                    if (TextUtils.equals(child.getName().toLowerCase(), filename.toLowerCase())) {
                        errorCode = 100;
                        return false;
                    }
                }
                File newFolder = new File(uri.getPath());
                result = newFolder.mkdir();
            }

            return result;
        } catch (Exception e) {
            // Any exception returns the result gathered so far, normally false, with no error
            // dialog.
            return result;
        }
    }//createFolder

    @Override
    protected final Object doInBackground(Object[] params) {
        return createFolder((Uri[]) params);
    }

    @Override
    public final void onPostExecute(Object result) {
        Boolean boolResult = (Boolean) result;
        super.onPostExecute(result);
        if (boolResult) {
            // Listeners are walked under the list's own lock; each receives the new uri, no second
            // uri and code 100.
            synchronized (owner.listeners) {
                Iterator iterator = owner.listeners.iterator();

                while (iterator.hasNext()) {
                    ResultCallback listener = (ResultCallback) iterator.next();
                    listener.onResult(uri, null, 100);
                }
            }
        } else {
            if (errorCode == 100) {
                MessageDialog msgDialog = MessageDialog.createError(R.string.cannot_create_exsting_file, R.string.error);
                msgDialog.cancelHidden = false;
                msgDialog.setListener(new CreateFolderDialogListener(this));
                msgDialog.show(owner.fragmentManager, "MessageDialog");
            }
        }
    }//onPostExecute
}
