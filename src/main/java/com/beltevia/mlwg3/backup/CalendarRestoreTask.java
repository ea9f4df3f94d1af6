/*
 * Restores calendar events from a file in the format CalendarBackupTask writes. It downloads the
 * remote file into the app cache as Calendar.aca, parses it as a JSON list and inserts one event
 * per entry into the calendar provider, using only each entry's entityValues string. Progress and
 * the finish status go to the controller under task number 243, and onPostExecute clears
 * calendarRestoreRunning.
 */
package com.beltevia.mlwg3.backup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;

import com.app.net.SmbConnection;
import com.app.net.StatusFlags;
import com.google.gson.Gson;
import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.BackupSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class CalendarRestoreTask extends AsyncTask {
	final BackupManager controller;

	CalendarRestoreTask(BackupManager controller, byte b) {
		this.controller = controller;
	}

	private Boolean restoreCalendar(Uri... params) {
		// task 243 is the calendar restore; status 258 starts it, 256 means running, 257 finished
		BackupManager.postMessage(controller, 243, 258, "", 0);
		boolean success = false;
		try {
			Uri uri = params[0];
			SmbConnection connection = new SmbConnection();
			StatusFlags statusFlags = new StatusFlags();
			BackupSettings.getInstance();
			String cachePath = BackupSettings.getAppCachePath()
					+ "/Calendar.aca";
			int readCount = 0;
			if (connection.openFile(uri, statusFlags, false)) {
				// openFile fills statusFlags, and its timestamp field is used here as the number
				// of bytes to download.
				int totalSize = (int) statusFlags.timestamp;
				readCount = 0;
				byte[] buffer = new byte[61440];

				File cacheFile = new File(cachePath);
				// Any earlier Calendar.aca is deleted first, so the new download starts from an
				// empty file.
				cacheFile.delete();
				cacheFile.createNewFile();
				FileOutputStream output = new FileOutputStream(
						cacheFile);

				int position = 0;
				while (position < totalSize) {
					int chunkSize = totalSize - position;
					if (chunkSize > 61440)
						chunkSize = 61440;
					readCount = connection.readFile(buffer, 0, chunkSize);
					if (readCount < 0)
						break;
					output.write(buffer, 0, readCount);
					position += readCount;
				}
				output.close();

				// A negative read stops early and leaves position short, which fails the restore
				// and skips parsing. A zero-byte remote file passes this check, but its empty text
				// parses to null and the next size() call throws, so the restore still fails.
				if (position == totalSize) {
					success = true;
				} else {
					success = false;
				}
			}

			connection.close();
			if (success) {
				File cacheFile = new File(cachePath);
				FileInputStream input = new FileInputStream(
						cacheFile);
				byte[] buffer = new byte[(int) cacheFile.length()];
				// The whole cache file is read with one read call into a buffer of its length.
				input.read(buffer, 0, buffer.length);
				input.close();
				
				String json = new String(buffer, Charset.forName("UTF-8"));
				Gson gson = new Gson();
				List calendarArray = gson.fromJson(json,
						new ArrayList().getClass());
				
				ContentResolver contentResolver = BackupSettings
						.getApp().getContentResolver();
				for (int index = 0; index < calendarArray.size(); index++) {
					Map event = (Map) calendarArray.get(index);					
					String entityValues = (String) event.get("entityValues");
					event.get("subValues");
					ContentValues values = gson.fromJson(entityValues,
							ContentValues.class);
					
					// The backed-up row id and the sync and status columns are removed, so the
					// provider assigns a new id and only the event's own fields are inserted.
					values.remove("sync_data1");
					values.remove("sync_data2");
					values.remove("sync_data3");
					values.remove("sync_data4");
					values.remove("sync_data5");
					values.remove("sync_data6");
					values.remove("sync_data7");
					values.remove("sync_data8");
					values.remove("sync_data9");
					values.remove("sync_data10");
					values.remove("cal_sync1");
					values.remove("cal_sync2");
					values.remove("cal_sync3");
					values.remove("cal_sync4");
					values.remove("cal_sync5");
					values.remove("cal_sync6");
					values.remove("cal_sync7");
					values.remove("cal_sync8");
					values.remove("cal_sync9");
					values.remove("cal_sync10");
					values.remove("_sync_id");
					values.remove("dirty");
					values.remove("deleted");
					values.remove("visible");
					values.remove("mutators");
					
					values.remove("_id");
					// JSON numbers come back as Double; store them as Integer or Long
					for (String key : values.keySet()) {
						if (values.get(key) instanceof Double) {
							Double number = (Double) values.get(key);
							// longValue drops any fraction: 1.0 becomes Integer 1, while 3.0E9 is
							// above Integer.MAX_VALUE and is stored as Long 3000000000.
							long value = number.longValue();
							if (value <= Integer.MAX_VALUE && value >= Integer.MIN_VALUE)
								values.put(key, (int) value);
							else
								values.put(key, value);
						}
					}
					contentResolver.insert(CalendarContract.Events.CONTENT_URI, values);
					// Computed after the insert from the zero-based index, so four events report
					// 0, 25, 50 and 75; onPostExecute then posts 100.
					int progress = (int) (index / (float) calendarArray.size() * 100.0F);
					BackupManager.postMessage(controller, 243, 256, String.format(BackupSettings.getString(R.string.loading_n),
									progress), progress);

				}
			}

		} catch (Exception e) {
			// An exception, also one after the download, fails the restore; the remaining events
			// are not inserted.
			e.printStackTrace();
			success = false;
		}
		return success;
	}
	@Override
	protected final Object doInBackground(Object[] params) {
		return restoreCalendar((Uri[]) params);
	}
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		controller.calendarRestoreRunning = false;
		BackupManager.postMessage(controller, 243, 257, "", 100);
	}
}
