/*
 * Background restore of contacts. It opens the given SMB file and copies it into the app cache as
 * Contact.vcf, posting percentage messages through BackupManager.postMessage. On the main thread
 * it then clears contactRestoreRunning, posts a closing message and, if every byte arrived, opens
 * the file in a vCard viewer.
 */
package com.beltevia.mlwg3.backup;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.app.net.SmbConnection;
import com.app.net.StatusFlags;
import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.BackupSettings;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads a vCard from the share into the cache as Contact.vcf.
 */
final class ContactsRestoreTask extends AsyncTask<Uri, Void, Boolean> {
	final BackupManager owner;
	
	private ContactsRestoreTask(BackupManager owner) {
		super();
		this.owner = owner;
	}

	/**
	 * The byte argument only selects this constructor; it is not stored.
	 */
	ContactsRestoreTask(BackupManager owner, byte b) {
		this(owner);
	}

	@Override
	protected final Boolean doInBackground(Uri... params) {
		return restoreContacts(params);
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Reset on success and failure alike, before the result is looked at.
		owner.contactRestoreRunning = false;
		BackupManager.postMessage(owner, 242, 257, "", 100);
		// On success, opens the cached Contact.vcf with a text/x-vcard viewer; a failure to start
		// the activity is printed and ignored.
		if (result) {
			try {
				String path = BackupSettings.getInstance().getAppCachePath() + "/Contact.vcf";
				File file = new File(path);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// From API 24 a file: URI may not leave the app, so the file goes out through the
				// manifest's FileProvider with a read grant.
				intent.setDataAndType(android.support.v4.content.FileProvider.getUriForFile(owner.host.getActivity(), owner.host.getActivity().getPackageName(), file), "text/x-vcard");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					owner.host
							.getActivity()
							.startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private Boolean restoreContacts(Uri... params) {
		boolean result = false;
		// First message, posted from the background thread before any connection is tried.
		BackupManager.postMessage(owner, 242, 258, "", 0);

		try {
			Uri uri = params[0];
			SmbConnection smb = new SmbConnection();
			StatusFlags flags = new StatusFlags();

			// openFile fills flags. A false return skips the copy, and result stays false.
			if (smb.openFile(uri, flags, false)) {
				int totalread = 0;
				// flags.timestamp is used as the file length, cut to int.
				int filesize = (int) flags.timestamp;
				int toread = 0, read = 0;
				byte[] downloadbuf = new byte[61440];
				
				String path = BackupSettings.getInstance().getAppCachePath() + "/Contact.vcf";
				File file = new File(path);
				// Any older Contact.vcf is removed first, so the new file starts empty.
				file.delete();
				file.createNewFile();
				
				FileOutputStream fos = new FileOutputStream(file);
				// A reported length of 0 skips the loop and counts as success with an empty file.
				while (totalread < filesize) {
					toread = filesize - totalread;
					// Reads are capped at the buffer size. A 100000-byte file is read as 61440
					// then 38560 bytes, posting 0 then 61 percent.
					if (toread > 61440)
						toread = 61440;
					read = smb.readFile(downloadbuf, 0, toread);
					if (read >= 0) {
					} else {
						// A negative read stops the loop with totalread short, so the result is
						// false.
						break;
					}

					// The percentage is taken before this chunk is counted, so the first chunk
					// always shows 0.
					BackupManager.postMessage(owner, 242, 256,
							String.format(
									BackupSettings
											.getString(R.string.loading_n),
									(int) ((totalread / (float) filesize) * 100)),
							0);
					fos.write(downloadbuf, 0, read);
					totalread += read;
				}
				fos.close();
				// True only when the bytes received equal the reported length; an exception leaves
				// it false.
				result = totalread == filesize;
			}
			smb.close();
		} catch (Exception ex) {

		}

		// Exceptions are swallowed above, so the caller only sees false.
		return result;
	}
}
