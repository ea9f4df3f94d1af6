/*
 * Copies the device's image and video files into a CameraBackup folder under the chosen remote
 * folder, skipping files already recorded there. It first makes sure that CameraBackup and its db
 * subfolder exist as directories, then reads the names in db and lists local media paths from
 * MediaStore. A first pass fingerprints each file and queues those not yet recorded. A second pass
 * copies the queue over SmbConnection and, after each complete copy, creates a marker in db whose
 * name starts with the fingerprint, which later runs match against. Both passes wait while
 * controller.paused is set, and onPostExecute clears cameraBackupRunning and posts the finish
 * status.
 */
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

final class CameraBackupTask extends AsyncTask {
	final BackupManager controller;

	CameraBackupTask(BackupManager controller, byte b) {
		this.controller = controller;
	}

	private Boolean backupCameraFiles(Uri... params) {
		boolean success = false;
		Uri folderUri = params[0];
		Uri cameraBackupUri = BackupSettings.buildUri(folderUri, "CameraBackup",
				true);
		Uri cameraBackupDbUri = BackupSettings.buildUri(cameraBackupUri, "db",
				true);
		
		SmbConnection smbConnection = new SmbConnection();
		ArrayList dbListing = new ArrayList();
		ArrayList<CameraBackupEntry> copyList = new ArrayList<CameraBackupEntry>();
		try {
			// task 1 is the camera roll backup; status 258 starts it, 256 means running, 257 finished
			BackupManager.postMessage(controller, 1, 258, "", 0);
			BackupManager.postMessage(controller, 1, 256,
					BackupSettings.getString(R.string.analyzing), 0);

			com.beltevia.mlwg3.files.FileEntry cameraBackupEntry = (com.beltevia.mlwg3.files.FileEntry) smbConnection
					.getFileInfo(cameraBackupUri);
			smbConnection.close();
			// A missing folder is created. A non-directory entry with that name, or a failed
			// create, ends the task with false, and onPostExecute still posts the finish status.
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
			com.beltevia.mlwg3.files.FileEntry cameraBackupDbEntry = (com.beltevia.mlwg3.files.FileEntry) smbConnection
					.getFileInfo(cameraBackupDbUri);
			smbConnection.close();

			if (cameraBackupDbEntry == null) {
				smbConnection = new SmbConnection();
				boolean created = smbConnection.createEntry(cameraBackupDbUri);
				smbConnection.close();
				if (!created)
					return false;
			} else if (!cameraBackupDbEntry.isDirectory) {
				return false;
			}
			smbConnection = new SmbConnection();
			// The db listing is read once, before any copying, so markers made during this run are
			// not in dbList; duplicates within the run are caught by the queue check instead.
			smbConnection.listUri(cameraBackupDbUri, dbListing, false);
			smbConnection.close();
			List<com.beltevia.mlwg3.files.FileEntry> dbList = CredentialAwareFactory.toItemList(dbListing);

			ContentResolver contentResolver = BackupSettings.getApp()
					.getContentResolver();

			String[] imageProjection = { "_id", "_data" };
			Cursor imageCursor = MediaStore.Images.Media.query(
					contentResolver,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					imageProjection);
			imageCursor.getColumnIndex("_id");
			int imageDataColumn = imageCursor.getColumnIndex("_data");
			List<Uri> mediaUris = new ArrayList<Uri>();
			// Each MediaStore row's _data path becomes a file Uri, with images listed before
			// videos, and that order is also the copy order.
			if (imageCursor.moveToFirst()) {
				do {
					String path = imageCursor.getString(imageDataColumn);
					Uri imageUri = Uri.fromFile(new File(path));
					mediaUris.add(imageUri);
				} while (imageCursor.moveToNext());
			}
			imageCursor.close();
			String[] videoProjection = { "_id", "_data" };
			Cursor videoCursor = MediaStore.Video.query(contentResolver,
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					videoProjection);
			videoCursor.getColumnIndex("_id");
			int videoDataColumn = videoCursor.getColumnIndex("_data");
			if (videoCursor.moveToFirst()) {
				do {
					String path = videoCursor.getString(videoDataColumn);
					Uri videoUri = Uri.fromFile(new File(path));
					mediaUris.add(videoUri);
				} while (videoCursor.moveToNext());
			}
			videoCursor.close();

			int sampleSize = 2048;
			long totalBytes = 0;
			long copiedBytes = 0;
			long sampleLimit = sampleSize;
			byte[] bytes = new byte[sampleSize];
			MessageDigest messageDigest = MessageDigest
					.getInstance("MD5");
			ArrayList<CameraBackupEntry> fileEntries = new ArrayList<CameraBackupEntry>();
			for (int mediaIndex = 0; mediaIndex < mediaUris.size(); mediaIndex++) {
				// While paused, the task blocks on a fresh zero-permit semaphore in
				// controller.gate until a permit is released on it, then clears the field.
				if (controller.paused) {
					controller.gate = new Semaphore(0);
					controller.gate.acquire();
					controller.gate = null;
				}
				BackupManager.postMessage(controller, 1, 256,
						String.format(
								BackupSettings.getString(R.string.analyzing_n),
								mediaIndex + 1, mediaUris.size()), 0);
				Uri mediaUri = mediaUris.get(mediaIndex);
				String path = mediaUri.getPath();
				File mediaFile = new File(path);
				long fileLength = mediaFile.length();
				// Each sample is 2048 bytes, or the whole file when it is shorter.
				int sampleLength = 2048;
				if (sampleLimit > fileLength)
					sampleLength = (int) fileLength;
				// fingerprint: MD5 over the first, middle and last block of the file
				messageDigest.reset();
				FileInputStream input = new FileInputStream(
						new File(path));
				input.read(bytes, 0, sampleLength);
				messageDigest.update(bytes, 0, sampleLength);
				FileChannel channel = input.getChannel();
				// A 10000-byte file hashes the blocks at 0, 3976 and 7952. A 1000-byte or
				// 2048-byte file has sampleLength equal to its length and hashes one block. The
				// FileInputStream reads from wherever its channel was positioned.
				if (fileLength != sampleLength) {
					channel.position((fileLength - sampleLength) / 2L);
					input.read(bytes, 0, sampleLength);
					messageDigest.update(bytes, 0, sampleLength);
					channel.position(fileLength - sampleLength);
					input.read(bytes, 0, sampleLength);
					messageDigest.update(bytes, 0, sampleLength);
				}
				input.close();
				byte[] digest = messageDigest.digest();
				String fingerprint = FileUtils.toHexString(digest);

				boolean alreadyExists = false;
				Iterator markerIterator = dbList.iterator();
				while (markerIterator.hasNext()) {
					com.beltevia.mlwg3.files.FileEntry marker = (com.beltevia.mlwg3.files.FileEntry) markerIterator.next();
					// A marker matches when its name starts with the fingerprint; the size and
					// destination name it also carries are not compared.
					if (marker.name.startsWith(fingerprint)) {
						alreadyExists = true;
						break;
					}
				}
				if (!alreadyExists) {
					Iterator queuedIterator = fileEntries
							.iterator();
					while (queuedIterator.hasNext()) {
						CameraBackupEntry queued = (CameraBackupEntry) queuedIterator
								.next();
						if (TextUtils.equals(queued.hash, fingerprint)) {
							alreadyExists = true;
							break;
						}
					}
					if (!alreadyExists) {
						CameraBackupEntry newEntry = new CameraBackupEntry(this.controller);
						newEntry.uri = mediaUri;
						newEntry.hash = fingerprint;
						newEntry.size = fileLength;
						fileEntries.add(newEntry);
						// totalBytes sums only the queued files and is the denominator of the copy
						// progress.
						totalBytes += fileLength;
					}
				}
			}

			StatusFlags statusFlags = new StatusFlags();
			byte[] buffer = new byte[61440];
			float progress = 0f;
			float reportedProgress = 0f;
			for (int fileIndex = 0; fileIndex < fileEntries.size(); fileIndex++) {
				if (controller.paused) {
					controller.gate = new Semaphore(0);
					controller.gate.acquire();
					controller.gate = null;
				}

				CameraBackupEntry entry = fileEntries.get(fileIndex);
				SmbConnection connection = new SmbConnection();
				// The destination uses the file name. A name already taken in CameraBackup (a file
				// with other content, from another folder) gets the fingerprint in front of it.
				String destName = entry.uri.getLastPathSegment();
				Uri dest = BackupSettings.resolveUri(cameraBackupUri, destName);
				if (connection.getFileInfo(dest) != null) {
					destName = entry.hash + "-" + destName;
					dest = BackupSettings.resolveUri(cameraBackupUri, destName);
				}
				// If the destination cannot be opened, the file is skipped with no marker, so a
				// later run queues it again.
				if (connection.openFile(dest, statusFlags, true)) {
					long writeSize = 0L;
					FileInputStream source = new FileInputStream(
							new File(entry.uri.getPath()));
					int readCount = 0;
					int writeCount = 0;
					while (writeSize < entry.size) {
						int chunkSize = 61440;
						if (entry.size - writeSize <= 61440L)
							chunkSize = (int) (entry.size - writeSize);
						readCount = source.read(buffer, 0,
								chunkSize);
						if (readCount < 0)
							break;
						writeCount = connection.writeFile(
								buffer, readCount);
						if (writeCount < 0)
							break;
						// writeSize counts bytes read, not the count returned by writeFile. A
						// negative read or write stops the loop short, and the partial copy is
						// deleted below.
						writeSize += readCount;
						copiedBytes += readCount;
						// Reports only when progress grows by more than 0.001, scaled by 10000, so
						// 0.25 of all queued bytes is sent as 2500.
						progress = (float) ((double) copiedBytes / totalBytes);
						if (progress > reportedProgress + 0.001) {
							BackupManager.postMessage(controller, 1, 256, fileIndex + 1 + "/"
											+ fileEntries.size(), (int) (10000.0F * progress));
							reportedProgress = progress;
						}
					}
					source.close();
					connection.close();
					if (writeSize != entry.size) {
						// drop the incomplete copy
						SmbConnection deleteConnection = new SmbConnection();
						deleteConnection.deleteFile(dest);
						deleteConnection.close();
						continue;
					}
					// record the copied file in the db folder
					Uri markerUri = BackupSettings.resolveUri(cameraBackupDbUri,
							entry.hash + "-"
									+ entry.size + "-"
									+ destName
									+ ".bak");
					SmbConnection markerConnection = new SmbConnection();
					markerConnection.openFile(markerUri, statusFlags, true);
					markerConnection.close();
				} else {
					connection.close();
				}
			}
			// Reached even when some files failed to open or copy; those are skipped, and the
			// backup time and folder are still saved.
			success = true;
			BackupSettings.getInstance().cameraRollBackupTime = FileUtils
					.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
			BackupSettings.getInstance().cameraRollUri = folderUri;
			BackupSettings.save();
		} catch (Exception e) {
			// Any exception, such as a read failure or an interrupted wait, fails the whole run
			// and skips saving the time.
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return backupCameraFiles((Uri[]) params);
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		controller.cameraBackupRunning = false;
		BackupManager.postMessage(controller, 1, 257, "", 100);
	}
}
