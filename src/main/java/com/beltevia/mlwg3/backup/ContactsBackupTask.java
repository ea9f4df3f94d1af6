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

/**
 * Builds one .vcf on the share by appending the vCard of each phone row, separated by CRLF.
 */
final class ContactsBackupTask extends AsyncTask {
	final BackupManager controller;

	ContactsBackupTask(BackupManager paramBackupManager, byte b) {
		this.controller = paramBackupManager;
	}

	private Boolean backupContacts(Uri... paramArrayOfUri) {
		boolean i = false;

		Uri uri = paramArrayOfUri[0];
		try {
			ContentResolver localContentResolver = BackupSettings.getApp()
					.getContentResolver();
			// One row per phone number, so a contact with several numbers has its vCard appended
			// once per number.
			Cursor localCursor2 = localContentResolver
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null, null, null, null);
			StringBuilder localStringBuilder = new StringBuilder();
			
			// task 2 is the contacts backup; status 258 starts it, 256 means running, 257 finished
			BackupManager.postMessage(controller, 2, 258, "", 0);
			try {
				int totalPhones = localCursor2.getCount();
				int contactsN = 1;
				while (localCursor2.moveToNext()) {
					BackupManager.postMessage(controller, 2, 256,
							contactsN + "/" + totalPhones,
							(int) ((float) contactsN / totalPhones * 10000f));
					String str1 = localCursor2.getString(localCursor2
							.getColumnIndex("lookup"));
					Uri localUri = Uri
							.withAppendedPath(
									ContactsContract.Contacts.CONTENT_VCARD_URI,
									str1);
					AssetFileDescriptor localAssetFileDescriptor = localContentResolver
							.openAssetFileDescriptor(localUri, "r");
					FileInputStream localFileInputStream = localAssetFileDescriptor
							.createInputStream();
					// Read to the end of the stream: the declared length may be unknown (-1), and one
					// read may return fewer bytes than asked for.
					ByteArrayOutputStream arrayOfByte = new ByteArrayOutputStream();
					byte[] chunk = new byte[4096];
					for (int n; (n = localFileInputStream.read(chunk)) > 0;)
						arrayOfByte.write(chunk, 0, n);
					localFileInputStream.close();
					localStringBuilder.append(new String(arrayOfByte.toByteArray()));
					localStringBuilder.append("\r\n");
					Log.d("BackupCenter", "");
					contactsN++;
				}
			} catch (Exception localException) {
				// A card that cannot be read fails the backup; no partial file is written.
				localException.printStackTrace();
				localCursor2.close();
				return false;
			}
			localCursor2.close();
			// Set before any write, so an empty phone list still counts as success and updates the
			// settings.
			i = true;
			if (localStringBuilder.length() > 0) {
				byte[] arrayOfByte = localStringBuilder.toString().getBytes(
						Charset.forName("UTF-8"));
				SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				Date localDate = new Date();
				String str2 = "Contacts_"
						+ localSimpleDateFormat.format(localDate) + ".vcf";

				Uri localUri = BackupSettings.resolveUri(uri, str2);

				BackupManager.postMessage(controller, 2, 256, String.format(
								BackupSettings.getString(R.string.saving_n), 0),
						0);

				SmbConnection localSmbConnection = new SmbConnection();

				i = localSmbConnection.openFile(localUri, null, true);
				if (i) {
					int j = 0;
					int totalSize = arrayOfByte.length;
					while (j < totalSize) {
						int writeSize = totalSize - j;
						if (writeSize > 61440)
							writeSize = 61440;
						int c_writeSize = localSmbConnection.writeFile(
								java.util.Arrays.copyOfRange(arrayOfByte, j, j + writeSize), writeSize);
						if (c_writeSize < 0)
							break;
						j += c_writeSize;
						// Percent saved; for example, 61440 of 122880 bytes gives 50.
						BackupManager.postMessage(controller, 2, 256, String.format(
										BackupSettings.getString(R.string.saving_n), (int) (j
												/ (float) totalSize * 100.0F)),
								100);
					}
					if (j == totalSize)
						i = true;
					else
						i = false;
				}
				localSmbConnection.close();
			}
			// Updated only when the file was opened and written whole.
			if (i) {
				BackupSettings.getInstance().contactBackupTime = FileUtils
						.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
				BackupSettings.getInstance().contactUri = uri;
				BackupSettings.save();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return backupContacts((Uri[]) params);
	}

	@Override
	protected final void onPostExecute(Object paramObject) {
		super.onPostExecute((Boolean) paramObject);
		controller.contactBackupRunning = false;
		BackupManager.postMessage(controller, 2, 257, "", 100);
	}
}
