/*
 * Asks over an SmbConnection, off the UI thread, whether a remote Uri exists, then acts on the
 * answer with the bits in flags. An existing entry with bit 16 set starts the camera backup on
 * that Uri, and a missing one with bit 2048 set opens a file explorer.
 */
package com.beltevia.mlwg3.backup;

import android.net.Uri;
import android.os.AsyncTask;

import com.app.net.SmbConnection;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.explorer.FileExplorerFragment;

final class BackupExistsTask extends AsyncTask {
	final BackupManager controller;
	private Uri targetUri;
	int flags;

	BackupExistsTask(BackupManager controller, byte b) {
		this.controller = controller;
	}

	private Boolean checkExists(Uri... uris) {
		boolean exists = false;
		Uri uri = uris[0];
		this.targetUri = uri;
		Boolean result;
		// A null Uri counts as missing, and so does a lookup that throws; the 2048 branch can then
		// run.
		if (uri == null) {
			result = Boolean.valueOf(false);
		} else {
			SmbConnection connection = new SmbConnection();
			try {
				Object entry = connection
						.getFileInfo(uri);
				if (entry != null)
					exists = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			connection.close();
			result = Boolean.valueOf(exists);
		}
		return result;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return checkExists((Uri[]) params);
	}

    @Override
    protected final void onPostExecute(Object result) {
        if (((Boolean)result).booleanValue())
        {
          if (FileUtils.hasFlag(flags, 16))
            controller.backupCamera(targetUri);
        }
        else if (FileUtils.hasFlag(flags, 2048))
        {
          FileExplorerFragment explorer = new FileExplorerFragment(null, flags);
          controller.host.navigateTo(explorer);
        }
      }
}
