package com.beltevia.mlwg3.backup;

import android.net.Uri;
import android.os.AsyncTask;

import com.app.net.SmbConnection;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.explorer.FileExplorerFragment;

/**
 * Checks whether a URI exists on the share, then acts according to flags.
 */
final class BackupExistsTask extends AsyncTask {
	final BackupManager controller;
	private Uri targetUri;
	/**
	 * Set by the caller before execute.
	 */
	int flags;

	BackupExistsTask(BackupManager paramBackupManager, byte b) {
		this.controller = paramBackupManager;
	}

	private Boolean checkExists(Uri... paramArrayOfUri) {
		boolean i = false;
		Uri localUri = paramArrayOfUri[0];
		this.targetUri = localUri;
		Object localObject;
		// A null URI counts as not existing.
		if (localUri == null) {
			localObject = Boolean.valueOf(false);
		} else {
			SmbConnection localSmbConnection = new SmbConnection();
			try {
				Object localFileEntry = localSmbConnection
						.getFileInfo(localUri);
				if (localFileEntry != null)
					i = true;
			} catch (Exception localException) {
				localException.printStackTrace();
			}
			localSmbConnection.close();
			localObject = Boolean.valueOf(i);
		}
		return (Boolean) localObject;
	}

	@Override
	protected final Object doInBackground(Object[] paramArrayOfObject) {
		return checkExists((Uri[]) paramArrayOfObject);
	}

    @Override
    protected final void onPostExecute(Object paramObject) {
        if (((Boolean)paramObject).booleanValue())
        {
          // When the target exists, flag 16 starts a camera backup there. When it is missing, flag
          // 2048 opens the file explorer with these flags.
          if (FileUtils.hasFlag(flags, 16))
            controller.backupCamera(targetUri);
        }
        else if (FileUtils.hasFlag(flags, 2048))
        {
          FileExplorerFragment localFileExplorerFragment = new FileExplorerFragment(null, flags);
          controller.host.navigateTo(localFileExplorerFragment);
        }
      }
}
