/*
 * Restores backed-up camera media from a network share into a MobileLite folder under DCIM. The
 * background step checks that the backup folder and its db subfolder exist. It fingerprints each
 * local image and drops db entries whose names start with a matching fingerprint. Each remaining
 * file is downloaded through a cache temp file, moved into place and registered with the media
 * scanner and MediaStore. Progress goes to the owner through postMessage. Both loops wait on a
 * fresh Semaphore in owner.gate while owner.paused is set, so another thread must release it to
 * resume. onPostExecute clears cameraRestoreRunning whatever the result.
 */
package com.beltevia.mlwg3.backup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import com.app.net.SmbConnection;
import com.app.net.StatusFlags;
import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.fileops.CredentialAwareFactory;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileEntry;
import com.beltevia.mlwg3.files.FileType;
import com.beltevia.mlwg3.files.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RestoreMediaTask extends AsyncTask<Uri, Void, Boolean> {
	final BackupManager owner;

	private RestoreMediaTask(BackupManager owner) {
		super();
		this.owner = owner;
	}

	RestoreMediaTask(BackupManager owner, byte b) {
		this(owner);
	}

	@Override
	protected final Boolean doInBackground(Uri... params) {
		return restoreFiles(params);
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		owner.cameraRestoreRunning = false;
		BackupManager.postMessage(owner, 241, 257, "", 100);
	}

	private Boolean restoreFiles(Uri... params) {
		Uri backupDirUri, dbDirUri;
		// Only the first Uri is used; the backup folder and its db subfolder are both derived from
		// it.
		backupDirUri = BackupSettings.buildUri(params[0], "CameraBackup", true);
		dbDirUri = BackupSettings.buildUri(backupDirUri, "db", true);
		SmbConnection smb = new SmbConnection();
		ArrayList<Object> dbListing = new ArrayList<Object>();
		ArrayList<FileEntry> list2 = new ArrayList<FileEntry>();
		
		BackupManager.postMessage(owner, 241, 258, "", 0);
		
		File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		appDir = new File(appDir, "MobileLite");
		
		try {
			appDir.mkdirs();

			BackupManager.postMessage(owner, 241, 256,
					BackupSettings.getString(R.string.analyzing), 0);

			// Each remote query opens a fresh SmbConnection and closes it right after. A missing
			// or non-directory folder ends the restore with false.
			FileEntry entry = (FileEntry) smb.getFileInfo(backupDirUri);
			smb.close();
			if (entry != null) {
				if (entry.isDirectory) {
					
				}
				else {
					return false;
				}
			}
			else {
				return false;
			}

			// make sure there is a "db" dir in this device.
			smb = new SmbConnection();
			entry = (FileEntry) smb.getFileInfo(dbDirUri);
			smb.close();
			if (entry != null) {
				if (entry.isDirectory) {
					
				}
				else {
					return false;
				}
			}
			else {
				return false;
			}

			// load md5 name list from db dir
			smb = new SmbConnection();
			// The db entries' names carry the fingerprint, byte count and file name that later
			// steps parse.
			smb.listUri(dbDirUri, dbListing, false);
			smb.close();
			List<FileEntry> markers = CredentialAwareFactory.toItemList(dbListing);

			// get md5 ids of media, list out files with duplicate id.
			String[] projection = new String[] { MediaStore.Images.Media.DATA };
			ContentResolver contentResolver;
			Cursor cursor = null;
			List<Uri> localPaths;
			File mf;
			FileInputStream fis;
			int toread;
			long totalread = 0, filesize;
			contentResolver = BackupSettings.getApp().getContentResolver();
			cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
			localPaths = new ArrayList<Uri>();
			// An empty cursor leaves localPaths empty, so no entry of the db list is marked as
			// present.
			if (cursor.moveToFirst()) {
				do {
					String fileName = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					localPaths.add(Uri.fromFile(new File(fileName)));
				} while (cursor.moveToNext());
			}
			cursor.close();

			// Fingerprints hash at most three samples of this size, not the whole file.
			final int digestSize = 2048;
			byte[] digestbuf = new byte[digestSize];

			MessageDigest alg = MessageDigest.getInstance("MD5");
			String filemd5 = "";
			ArrayList<FileEntry> dups = new ArrayList<FileEntry>();
			float ratio;
			
			for (int a = 0; a < localPaths.size(); a++) {
				if (owner.paused) {
					owner.gate = new Semaphore(0);
					owner.gate.acquire();
					owner.gate = null;
				}
				
				BackupManager.postMessage(owner, 241, 256,
						String.format(BackupSettings.getString(R.string.analyzing_n), a+1, localPaths.size()), 0);
				
				String item = localPaths.get(a).getPath();
				mf = new File(item);
				filesize = mf.length();

				// Files of up to 2048 bytes are hashed whole, and a zero-length file hashes no
				// bytes. Larger ones hash the head, a chunk starting at (filesize - toread) / 2,
				// and the tail. For 10000 bytes: read 0 to 2048, skip 1928 to reach 3976, read to
				// 6024, skip 1928 to reach 7952, then read the last 2048 bytes.
				csum: {
					toread = digestSize;
					if (toread > filesize)
						toread = (int) filesize;
					alg.reset();
					fis = new FileInputStream(new File(item));
					fis.read(digestbuf, 0, toread);
					alg.update(digestbuf, 0, toread);
					if (filesize == toread) {
						break csum;
					}
					fis.skip((filesize - toread) / 2 - toread);
					fis.read(digestbuf, 0, toread);
					alg.update(digestbuf, 0, toread);
					fis.skip(filesize - toread - (filesize - toread) / 2
							- toread);
					fis.read(digestbuf, 0, toread);
					alg.update(digestbuf, 0, toread);
				}
				fis.close();

				fis = null;
				filemd5 = FileUtils.toHexString(alg.digest());
				// At most one marker is recorded per local file. removeAll then drops every
				// recorded marker, so only files not found locally are downloaded.
				for (FileEntry cand : markers) {
					if (cand.name.startsWith(filemd5)) {
						dups.add(cand);
						break;
					}
				}
			}

			// remove found items.
			markers.removeAll(dups);

			// prepare for downloading from backup device.
			StatusFlags flags = new StatusFlags();
			byte[] downbuf = new byte[61440];

			int read;
			// Entry names look like 32 hex digits, a byte count and a file name joined by dashes,
			// ending in .bak. For a name ending "-52341-IMG_1.jpg.bak", group 1 is 52341 and group
			// 2 is IMG_1.jpg.
			Pattern pattern = Pattern.compile(
					"^[a-fA-F0-9]{32}-(\\d+)-(.+)\\.bak$",
					Pattern.CASE_INSENSITIVE | Pattern.MULTILINE
			);
			Matcher matcher;
			long expectedSize, writtenBytes = 0;
			// Every download is written to this one temp file and then renamed into appDir.
			String tempPath = BackupSettings.getInstance().getAppCachePath() + "/image.tmp";
			mf = new File(tempPath);
			mf.delete();
			mf.createNewFile();

			long totalBytes = 0;
			
			// accumulate total size
			for (int a = 0; a < markers.size(); a++) {
				matcher = pattern.matcher(markers.get(a).name);
				if (matcher.find()) {
					totalBytes += Long.parseLong(matcher.group(1));
				}
			}
			
			ratio = 0f;
			float reportedRatio = 0f;
			// download files.
			for (int a = 0; a < markers.size(); a++) {
				if (owner.paused) {
					owner.gate = new Semaphore(0);
					owner.gate.acquire();
					owner.gate = null;
				}
				
				String item;
				matcher = pattern.matcher(markers.get(a).name);
				if (matcher.find()) {
					// filemd5 now holds the byte-count digits from group 1, not a digest.
					filemd5 = matcher.group(1);
					item = matcher.group(2);
				}
				else {
					continue;
				}

				File newfile = new File(appDir, item);
				// Names that resolve outside appDir, for example through "..", are skipped.
				if (!isWithinDir(appDir, newfile)) {
					continue;
				}

				// The file is opened by its parsed name under backupDirUri and skipped unless
				// flags.timestamp equals the byte count from the entry name.
				expectedSize = Long.parseLong(filemd5);
				csum: {
					smb = new SmbConnection();
					if (smb.openFile(
							BackupSettings
									.resolveUri(backupDirUri, item), flags,
							false)
							&& expectedSize == flags.timestamp) {
					}
					else {
						smb.close();
						continue;
					}

					totalread = 0;

					FileOutputStream fos = null;
					fos = new FileOutputStream(mf);
					// Data is read in chunks of at most 61440 bytes. For 100000 bytes, the chunks
					// are 61440 and 38560. A negative read ends the loop early.
					while (totalread < expectedSize) {
						if ((expectedSize - totalread) < 61440) {
							toread = (int) (expectedSize - totalread);
						} else {
							toread = 61440;
						}
						read = smb.readFile(downbuf, 0, toread);
						if (read >= 0) {
						} else {
							break;
						}
						fos.write(downbuf, 0, read);
						totalread += read;
						writtenBytes += read;
						
						ratio = (float) (writtenBytes / (double) totalBytes);
						// A message is posted only when progress has grown by more than 0.001
						// since the last one. The value is the ratio times 10000, so half done is
						// sent as 5000.
						if (ratio > (reportedRatio + 1 / 1000.0)) {
							BackupManager.postMessage(owner, 241, 256,
									(a + 1) + "/" + markers.size(),
									(int) (ratio * 10000));
							reportedRatio = ratio;
						}	
					}
					fos.flush();
					fos.close();
					smb.close();

					// A short transfer ends the whole restore with false; files already moved into
					// appDir stay.
					if (totalread != expectedSize) {
						return false;
					}
				}

				mf.renameTo(newfile);
				
				// broadcast the new file to media database.
			    MediaScannerConnection.scanFile(BackupSettings.getApp()
						, new String[] { newfile.toString() }
						, null
						, new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						
					}
				});
				
			    Context context = BackupSettings.getApp();
				// Any file type other than Picture is registered in the video table.
				if (BackupSettings.getFileType(newfile.getName()) == FileType.Picture)
				{
					try {
						// The row points at the restored file; insertImage would store a second copy.
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, newfile.getAbsolutePath());
						context.getContentResolver()
								.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else
				{
					try {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Video.Media.DATA, newfile.getAbsolutePath());
						context.getContentResolver()
								.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}

	private static boolean isWithinDir(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// Appending the separator rejects appDir itself and sibling folders whose names only start
		// with "MobileLite".
		return targetPath.startsWith(basePath + File.separator);
	}
}
