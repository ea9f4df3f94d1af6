package com.beltevia.mlwg3.backup;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.app.net.SmbConnection;
import com.app.net.StatusFlags;
import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.fileops.CredentialAwareFactory;

import java.io.File;
import java.io.FileInputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Copies camera images and videos that are not yet backed up into CameraBackup on the share. Each
 * copied file gets an empty marker in CameraBackup/db whose name starts with its fingerprint.
 */
final class CameraBackupTask extends AsyncTask {
	final BackupManager controller;

	CameraBackupTask(BackupManager controller1, byte b) {
		this.controller = controller1;
	}

	private Boolean backupCameraFiles(Uri... params) {
		boolean i = false;
		Uri localUri = params[0];
		Uri cameraBackupUri = BackupSettings.buildUri(localUri, "CameraBackup",
				true);
		Uri cameraBackupDbUri = BackupSettings.buildUri(cameraBackupUri, "db",
				true);
		
		SmbConnection smbConnection = new SmbConnection();
		ArrayList objList = new ArrayList();
		ArrayList<CameraBackupEntry> copyList = new ArrayList<CameraBackupEntry>();
		try {
			// task 1 is the camera roll backup; status 258 starts it, 256 means running, 257 finished
			BackupManager.postMessage(controller, 1, 258, "", 0);
			BackupManager.postMessage(controller, 1, 256,
					BackupSettings.getString2(R.string.analyzing), 0);

			// Every SMB operation here opens its own connection and closes it right after.
			com.beltevia.mlwg3.files.FileEntry cameraBackupEntry = (com.beltevia.mlwg3.files.FileEntry) smbConnection
					.getFileInfo(cameraBackupUri);
			smbConnection.close();
			// A missing folder is created. If a non-directory already has that name, or creation
			// fails, the task returns false without copying.
			if (cameraBackupEntry == null) {
				smbConnection = new SmbConnection();
				boolean created = smbConnection.createEntry(cameraBackupUri);
				smbConnection.close();
				if (!created)
					return false;
			} else if (!cameraBackupEntry.isDirectory) {
				return false;
			}

			smbConnection = new SmbConnection();
			com.beltevia.mlwg3.files.FileEntry localFileEntry3 = (com.beltevia.mlwg3.files.FileEntry) smbConnection
					.getFileInfo(cameraBackupDbUri);
			smbConnection.close();

			if (localFileEntry3 == null) {
				smbConnection = new SmbConnection();
				boolean created = smbConnection.createEntry(cameraBackupDbUri);
				smbConnection.close();
				if (!created)
					return false;
			} else if (!localFileEntry3.isDirectory) {
				return false;
			}
			smbConnection = new SmbConnection();
			// Names of existing markers; they decide below which files were already copied in
			// earlier runs.
			smbConnection.listUri(cameraBackupDbUri, objList, false);
			smbConnection.close();
			List<com.beltevia.mlwg3.files.FileEntry> dbList = CredentialAwareFactory.toItemList(objList);

			ContentResolver localContentResolver = BackupSettings.getApp()
					.getContentResolver();

			String[] arrayOfString1 = { "_id", "_data" };
			Cursor localCursor1 = MediaStore.Images.Media.query(
					localContentResolver,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					arrayOfString1);
			localCursor1.getColumnIndex("_id");
			int i1 = localCursor1.getColumnIndex("_data");
			List<Uri> localArrayList2 = new ArrayList<Uri>();
			// Image paths and video paths go into one list, images first.
			if (localCursor1.moveToFirst()) {
				do {
					String str = localCursor1.getString(i1);
					Uri localUri2 = Uri.fromFile(new File(str));
					localArrayList2.add(localUri2);
				} while (localCursor1.moveToNext());
			}
			localCursor1.close();
			String[] arrayOfString2 = { "_id", "_data" };
			Cursor localCursor2 = MediaStore.Video.query(localContentResolver,
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					arrayOfString2);
			localCursor2.getColumnIndex("_id");
			int i3 = localCursor2.getColumnIndex("_data");
			if (localCursor2.moveToFirst()) {
				do {
					String str = localCursor2.getString(i3);
					Uri localUri3 = Uri.fromFile(new File(str));
					localArrayList2.add(localUri3);
				} while (localCursor2.moveToNext());
			}
			localCursor2.close();

			int i5 = 2048;
			long l3 = 0;
			long l1 = 0;
			long l2 = i5;
			byte[] bytes = new byte[i5];
			MessageDigest messageDigest = MessageDigest
					.getInstance("MD5");
			ArrayList<CameraBackupEntry> fileEntries = new ArrayList<CameraBackupEntry>();
			for (int hmm = 0; hmm < localArrayList2.size(); hmm++) {
				// While paused, the task blocks on a zero-permit semaphore until something
				// releases controller.gate; the gate is cleared once it passes.
				if (controller.paused) {
					controller.gate = new java.util.concurrent.Semaphore(0);
					controller.gate.acquire();
					controller.gate = null;
				}
				BackupManager.postMessage(controller, 1, 256,
						String.format(
								BackupSettings.getString2(R.string.analyzing_n),
								hmm + 1, localArrayList2.size()), 0);
				Uri localUri4 = (Uri) localArrayList2.get(hmm);
				String str = localUri4.getPath();
				java.io.File tempFile = new java.io.File(str);
				long fileLength = tempFile.length();
				int i6 = 2048;
				// Files shorter than 2048 bytes are hashed whole in one block; a 500-byte file
				// reads 500 bytes.
				if (l2 > fileLength)
					i6 = (int) fileLength;
				// fingerprint: MD5 over the first, middle and last block of the file
				messageDigest.reset();
				// Files that match in these three blocks get the same fingerprint, and only the
				// first of them is copied.
				FileInputStream localFileInputStream = new FileInputStream(
						new File(str));
				localFileInputStream.read(bytes, 0, i6);
				messageDigest.update(bytes, 0, i6);
				FileChannel localFileChannel = localFileInputStream.getChannel();
				// For a 10000-byte file the blocks start at 0, 3976 and 7952.
				if (fileLength != i6) {
					localFileChannel.position((fileLength - i6) / 2L);
					localFileInputStream.read(bytes, 0, i6);
					messageDigest.update(bytes, 0, i6);
					localFileChannel.position(fileLength - i6);
					localFileInputStream.read(bytes, 0, i6);
					messageDigest.update(bytes, 0, i6);
				}
				localFileInputStream.close();
				byte[] arrayOfByte = messageDigest.digest();
				String str4 = FileUtils.toHexString(arrayOfByte);

				boolean alreadyExists = false;
				Iterator itr_i_dbList = dbList.iterator();
				while (itr_i_dbList.hasNext()) {
					com.beltevia.mlwg3.files.FileEntry localFileEntry5 = (com.beltevia.mlwg3.files.FileEntry) itr_i_dbList.next();
					// Marker names begin with the fingerprint, so a prefix match means an earlier
					// run already copied this content.
					if (localFileEntry5.name.startsWith(str4)) {
						alreadyExists = true;
						break;
					}
				}
				if (!alreadyExists) {
					Iterator itr_i_fileEntries_exists = fileEntries
							.iterator();
					while (itr_i_fileEntries_exists.hasNext()) {
						CameraBackupEntry localFileEntry6 = (CameraBackupEntry) itr_i_fileEntries_exists
								.next();
						// Also skips duplicates found earlier in this same run.
						if (TextUtils.equals(localFileEntry6.hash, str4)) {
							alreadyExists = true;
							break;
						}
					}
					if (!alreadyExists) {
						CameraBackupEntry localFileEntry4 = new CameraBackupEntry(this.controller);
						localFileEntry4.uri = localUri4;
						localFileEntry4.hash = str4;
						localFileEntry4.size = fileLength;
						fileEntries.add(localFileEntry4);
						// Total bytes to copy; this is the denominator for copy progress.
						l3 += fileLength;
					}
				}
			}

			StatusFlags localStatusFlags = new StatusFlags();
			byte[] arrayOfByte3 = new byte[61440];
			float tmpFloat = 0f;
			float globalTmp = 0f;
			for (int i33 = 0; i33 < fileEntries.size(); i33++) {
				if (controller.paused) {
					controller.gate = new java.util.concurrent.Semaphore(0);
					controller.gate.acquire();
					controller.gate = null;
				}

				CameraBackupEntry localFileEntry7 = fileEntries.get(i33);
				SmbConnection localSmbConnection2 = new SmbConnection();
				// The destination uses the file name. A name already taken in CameraBackup (a file
				// with other content, from another folder) gets the fingerprint in front of it.
				String destName = localFileEntry7.uri.getLastPathSegment();
				Uri dest = BackupSettings.resolveUri(cameraBackupUri, destName);
				if (localSmbConnection2.getFileInfo(dest) != null) {
					destName = localFileEntry7.hash + "-" + destName;
					dest = BackupSettings.resolveUri(cameraBackupUri, destName);
				}
				if (localSmbConnection2.openFile(dest, localStatusFlags, true)) {
					long writeSize = 0L;
					FileInputStream localFileInputStream2 = new FileInputStream(
							new File(localFileEntry7.uri.getPath()));
					int tmpRead = 0;
					int tmpWrite = 0;
					while (writeSize < localFileEntry7.size) {
						int tmpSize = 61440;
						// Reads at most 61440 bytes per chunk; the last chunk is the remainder.
						if (localFileEntry7.size - writeSize <= 61440L)
							tmpSize = (int) (localFileEntry7.size - writeSize);
						tmpRead = localFileInputStream2.read(arrayOfByte3, 0,
								tmpSize);
						if (tmpRead < 0)
							break;
						tmpWrite = localSmbConnection2.writeFile(
								arrayOfByte3, tmpRead);
						if (tmpWrite < 0)
							break;
						writeSize += tmpRead;
						l1 += tmpRead;
						tmpFloat = (float) ((double) l1 / l3);
						// Reports only after at least 0.1% more progress, scaled to 0..10000;
						// 0.4567 becomes 4567.
						if (tmpFloat > globalTmp + 0.001) {
							BackupManager.postMessage(controller, 1, 256, i33 + 1 + "/"
											+ fileEntries.size(), (int) (10000.0F * tmpFloat));
							globalTmp = tmpFloat;
						}
					}
					localFileInputStream2.close();
					localSmbConnection2.close();
					// A short copy is deleted and gets no marker, so the next run tries it again.
					if (writeSize != localFileEntry7.size) {
						// drop the incomplete copy
						SmbConnection localSmbConnection4 = new SmbConnection();
						localSmbConnection4.deleteFile(dest);
						localSmbConnection4.close();
						continue;
					}
					// record the copied file in the db folder
					Uri uri6 = BackupSettings.resolveUri(cameraBackupDbUri,
							localFileEntry7.hash + "-"
									+ localFileEntry7.size + "-"
									+ destName
									+ ".bak");
					SmbConnection localSmbConnection3 = new SmbConnection();
					localSmbConnection3.openFile(uri6, localStatusFlags, true);
					localSmbConnection3.close();
				} else {
					localSmbConnection2.close();
				}
			}
			// Reached whenever no exception occurs, even if some files failed to open or copy.
			i = true;
			BackupSettings.getInstance().cameraRollBackupTime = FileUtils
					.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
			BackupSettings.getInstance().cameraRollUri = localUri;
			BackupSettings.refresh();
		} catch (Exception e) {
			e.printStackTrace();
			i = false;
		}
		return i;
	}

	@Override
	protected final Object doInBackground(Object[] paramArrayOfObject) {
		return backupCameraFiles((Uri[]) paramArrayOfObject);
	};

	@Override
	protected final void onPostExecute(Object paramObject) {
		super.onPostExecute((Boolean) paramObject);
		controller.cameraBackupRunning = false;
		BackupManager.postMessage(controller, 1, 257, "", 100);
	}
}
