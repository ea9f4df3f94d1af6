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

/**
 * Downloads an .aca calendar backup into the app cache, then inserts each stored event as a new
 * calendar event.
 */
final class CalendarRestoreTask extends AsyncTask {
	final BackupManager controller;

	CalendarRestoreTask(BackupManager paramBackupManager, byte b) {
		this.controller = paramBackupManager;
	}

	private Boolean restoreCalendar(Uri... paramArrayOfUri) {
		// task 243 is the calendar restore; status 258 starts it, 256 means running, 257 finished
		BackupManager.postMessage(controller, 243, 258, "", 0);
		boolean i = false;
		try {
			Uri localUri = paramArrayOfUri[0];
			SmbConnection localSmbConnection = new SmbConnection();
			StatusFlags localStatusFlags = new StatusFlags();
			BackupSettings.getInstance();
			String str = BackupSettings.getAppCachePath()
					+ "/Calendar.aca";
			int tmpShort = 0;
			if (localSmbConnection.openFile(localUri, localStatusFlags, false)) {
				// The byte count is taken from the StatusFlags filled in by openFile and cast to
				// int.
				int totalSize = (int) localStatusFlags.timestamp;
				tmpShort = 0;
				byte[] buffer = new byte[61440];

				java.io.File localFile = new java.io.File(str);
				// Delete and recreate, so a leftover cache file from an earlier run is replaced.
				localFile.delete();
				localFile.createNewFile();
				FileOutputStream localFileOutputStream = new FileOutputStream(
						localFile);

				int position = 0;
				while (position < totalSize) {
					int c_size = totalSize - position;
					if (c_size > 61440)
						c_size = 61440;
					tmpShort = localSmbConnection.readFile(buffer, 0, c_size);
					if (tmpShort < 0)
						break;
					localFileOutputStream.write(buffer, 0, tmpShort);
					position += tmpShort;
				}
				localFileOutputStream.close();

				// Events are inserted only when the whole file was downloaded.
				if (position == totalSize) {
					i = true;
				} else {
					i = false;
				}
			}

			localSmbConnection.close();
			if (i) {
				java.io.File localFile = new java.io.File(str);
				FileInputStream localFileInputStream = new FileInputStream(
						localFile);
				byte[] buffer = new byte[(int) localFile.length()];
				localFileInputStream.read(buffer, 0, buffer.length);
				localFileInputStream.close();
				
				String cnt = new String(buffer, Charset.forName("UTF-8"));
				Gson gson = new Gson();
				// Parsed as a list of maps; each entityValues value is itself a JSON string and is
				// decoded again below.
				List calendarArray = gson.fromJson(cnt,
						new ArrayList().getClass());
				
				ContentResolver localContentResolver = BackupSettings
						.getApp().getContentResolver();
				for (int sample = 0; sample < calendarArray.size(); sample++) {
					Map hashEvent = (Map) calendarArray.get(sample);					
					String eventsStr = (String) hashEvent.get("entityValues");
					hashEvent.get("subValues");
					ContentValues localLinkedTreeMap1 = gson.fromJson(eventsStr,
							ContentValues.class);
					
					// Removes sync, state and _id columns so each event goes in as a new row and
					// the provider assigns the id.
					localLinkedTreeMap1.remove("sync_data1");
					localLinkedTreeMap1.remove("sync_data2");
					localLinkedTreeMap1.remove("sync_data3");
					localLinkedTreeMap1.remove("sync_data4");
					localLinkedTreeMap1.remove("sync_data5");
					localLinkedTreeMap1.remove("sync_data6");
					localLinkedTreeMap1.remove("sync_data7");
					localLinkedTreeMap1.remove("sync_data8");
					localLinkedTreeMap1.remove("sync_data9");
					localLinkedTreeMap1.remove("sync_data10");
					localLinkedTreeMap1.remove("cal_sync1");
					localLinkedTreeMap1.remove("cal_sync2");
					localLinkedTreeMap1.remove("cal_sync3");
					localLinkedTreeMap1.remove("cal_sync4");
					localLinkedTreeMap1.remove("cal_sync5");
					localLinkedTreeMap1.remove("cal_sync6");
					localLinkedTreeMap1.remove("cal_sync7");
					localLinkedTreeMap1.remove("cal_sync8");
					localLinkedTreeMap1.remove("cal_sync9");
					localLinkedTreeMap1.remove("cal_sync10");
					localLinkedTreeMap1.remove("_sync_id");
					localLinkedTreeMap1.remove("dirty");
					localLinkedTreeMap1.remove("deleted");
					localLinkedTreeMap1.remove("visible");
					localLinkedTreeMap1.remove("mutators");
					
					localLinkedTreeMap1.remove("_id");
					// JSON numbers come back as Double; store them as Integer or Long
					for (String key : localLinkedTreeMap1.keySet()) {
						if (localLinkedTreeMap1.get(key) instanceof Double) {
							Double d2 = (Double) localLinkedTreeMap1.get(key);
							long l = d2.longValue();
							if (l <= 2147483647L && l >= -2147483648L)
								localLinkedTreeMap1.put(key, (int) l);
							else
								localLinkedTreeMap1.put(key, l);
						}
					}
					localContentResolver.insert(CalendarContract.Events.CONTENT_URI, localLinkedTreeMap1);
					// Counts events inserted before this one, so with 4 events the last report is
					// 75; onPostExecute then reports 100.
					int progress = (int) (sample / (float) calendarArray.size() * 100.0F);
					BackupManager.postMessage(controller, 243, 256, String.format(BackupSettings.getString(R.string.loading_n),
									progress), progress);

				}
			}

		} catch (Exception localException) {
			// An exception, also one after the download, fails the restore; the remaining events
			// are not inserted.
			localException.printStackTrace();
			i = false;
		}
		return i;
	}
	@Override
	protected final Object doInBackground(Object[] params) {
		return restoreCalendar((Uri[]) params);
	}
	@Override
	protected final void onPostExecute(Object paramObject) {
		super.onPostExecute((Boolean) paramObject);
		controller.calendarRestoreRunning = false;
		BackupManager.postMessage(controller, 243, 257, "", 100);
	}
}
