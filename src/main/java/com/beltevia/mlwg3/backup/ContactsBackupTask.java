/*
 * Backs up contacts as one vCard file in a remote folder and records when that succeeded. For each
 * row of the phone-number table it reads the contact's vCard through its lookup key and appends
 * the cards into one text. That text is written over an SmbConnection in chunks, named Contacts_
 * plus a 14-digit timestamp and .vcf. Progress goes to the controller as task 2, and onPostExecute
 * clears contactBackupRunning and posts the finish status.
 */
package com.beltevia.mlwg3.backup;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;

import com.app.net.SmbConnection;
import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

final class ContactsBackupTask extends AsyncTask {
	final BackupManager controller;

	ContactsBackupTask(BackupManager controller, byte b) {
		this.controller = controller;
	}

	private Boolean backupContacts(Uri... params) {
		boolean success = false;

		Uri uri = params[0];
		try {
			ContentResolver contentResolver = BackupSettings.getApp()
					.getContentResolver();
			Cursor cursor = contentResolver
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null, null, null, null);
			StringBuilder vcards = new StringBuilder();
			
			// task 2 is the contacts backup; status 258 starts it, 256 means running, 257 finished
			BackupManager.postMessage(controller, 2, 258, "", 0);
			try {
				// Rows come from the phone-number table, one per number, so a contact with no
				// number is not read and one with several numbers is read once per number.
				int totalPhones = cursor.getCount();
				int index = 1;
				while (cursor.moveToNext()) {
					// index starts at 1 and progress is scaled by 10000, so row 3 of 12 reports
					// 2500 and the last row reports 10000.
					BackupManager.postMessage(controller, 2, 256,
							index + "/" + totalPhones,
							(int) ((float) index / totalPhones * 10000f));
					String lookupKey = cursor.getString(cursor
							.getColumnIndex("lookup"));
					Uri vcardUri = Uri
							.withAppendedPath(
									ContactsContract.Contacts.CONTENT_VCARD_URI,
									lookupKey);
					AssetFileDescriptor descriptor = contentResolver
							.openAssetFileDescriptor(vcardUri, "r");
					FileInputStream input = descriptor
							.createInputStream();
					// Read to the end of the stream: the declared length may be unknown (-1), and one
					// read may return fewer bytes than asked for.
					ByteArrayOutputStream card = new ByteArrayOutputStream();
					byte[] chunk = new byte[4096];
					for (int n; (n = input.read(chunk)) > 0;)
						card.write(chunk, 0, n);
					input.close();
					vcards.append(new String(card.toByteArray()));
					vcards.append("\r\n");
					Log.d("BackupCenter", "");
					index++;
				}
			} catch (Exception e) {
				// A card that cannot be read fails the backup; no partial file is written.
				e.printStackTrace();
				cursor.close();
				return false;
			}
			cursor.close();
			// With no rows, success stays true: no file is written, yet the backup time and folder
			// are saved below.
			success = true;
			if (vcards.length() > 0) {
				byte[] data = vcards.toString().getBytes(
						Charset.forName("UTF-8"));
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				Date now = new Date();
				String fileName = "Contacts_"
						+ dateFormat.format(now) + ".vcf";

				Uri fileUri = BackupSettings.resolveUri(uri, fileName);

				BackupManager.postMessage(controller, 2, 256, String.format(
								BackupSettings.getString(R.string.saving_n), 0),
						0);

				SmbConnection connection = new SmbConnection();

				success = connection.openFile(fileUri, null, true);
				if (success) {
					int written = 0;
					int totalSize = data.length;
					// Chunks are at most 61440 bytes, each a copy of the range from written. A
					// short count resends from there, and a negative one stops the loop and fails
					// the backup. The shown percent is written over total, so 61440 of 122880
					// bytes shows 50.
					while (written < totalSize) {
						int writeSize = totalSize - written;
						if (writeSize > 61440)
							writeSize = 61440;
						int count = connection.writeFile(
								java.util.Arrays.copyOfRange(data, written, written + writeSize), writeSize);
						if (count < 0)
							break;
						written += count;
						BackupManager.postMessage(controller, 2, 256, String.format(
										BackupSettings.getString(R.string.saving_n), (int) (written
												/ (float) totalSize * 100.0F)),
								100);
					}
					if (written == totalSize)
						success = true;
					else
						success = false;
				}
				connection.close();
			}
			// Updated only when the file was opened and written whole.
			if (success) {
				BackupSettings.getInstance().contactBackupTime = FileUtils
						.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
				BackupSettings.getInstance().contactUri = uri;
				BackupSettings.save();
			}
		} catch (Exception e) {
			// Failures outside the card loop, such as the query or the file write, are printed and
			// return the current value of success.
			e.printStackTrace();
		}
		return success;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return backupContacts((Uri[]) params);
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		controller.contactBackupRunning = false;
		BackupManager.postMessage(controller, 2, 257, "", 100);
	}
}
