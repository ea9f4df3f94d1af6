/*
 * Exports every visible, undeleted calendar event to a JSON file in a remote folder and records
 * when that succeeded. Each event's entity values and sub-values become two JSON strings in a map.
 * The list of maps is serialized as one UTF-8 document and written over an SmbConnection in
 * chunks. Progress goes to the controller through BackupManager.postMessage, and onPostExecute
 * clears the running flag and posts the finish status.
 */
package com.beltevia.mlwg3.backup;

import android.content.ContentResolver;
import android.content.Entity;
import android.content.EntityIterator;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcel;
import android.provider.CalendarContract;

import com.app.net.SmbConnection;
import com.google.gson.Gson;
import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileUtils;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

final class CalendarBackupTask extends AsyncTask {
	final BackupManager controller;

	CalendarBackupTask(BackupManager controller, byte b) {
		this.controller = controller;
	}

	private Boolean exportCalendar(Uri... params) {
		boolean success = false;
		Uri folderUri;		
		ContentResolver contentResolver = BackupSettings.getApp()
				.getContentResolver();
		try {
			// task 3 is the calendar backup; status 258 starts it, as in the other tasks
			BackupManager.postMessage(controller, 3, 258, "", 0);
			Cursor cursor = contentResolver.query(
					CalendarContract.Events.CONTENT_URI, null,
					"visible=1 and deleted=0", null, null);
			EntityIterator entityIterator = CalendarContract.EventsEntity
					.newEntityIterator(cursor, contentResolver);

			Gson gson = new Gson();
			Parcel.obtain();
			
			ArrayList<HashMap<String, Object>> calendarArray = new ArrayList<HashMap<String, Object>>();
			int size = cursor.getCount();
			int index = 0;
			while (entityIterator.hasNext()) {
				// Percent done as index/size; for example, 5 of 20 gives 25. The loop only runs
				// when size is above zero.
				int percent = (int) ((float) index / size * 100f);
				// task 3 is the calendar backup; status 256 means running, 257 finished
				BackupManager.postMessage(controller, 3, 256, index + "/" + size, percent);
				Entity ent = entityIterator.next();
				// Values and sub-values are stored as JSON strings nested inside the outer JSON,
				// so a reader parses the outer list and then each string again.
				String jsonEnt = gson.toJson(ent.getEntityValues());
				String jsonVal = gson.toJson(ent.getSubValues());
				HashMap hmap = new HashMap();
				hmap.put("entityValues", jsonEnt);
				hmap.put("subValues", jsonVal);
				calendarArray.add(hmap);
			}
			cursor.close();
			folderUri = params[0];
			// With no events, no file is written, success stays false and the backup time is not
			// updated.
			if (calendarArray.size() > 0) {
				String jsonCal = gson.toJson(calendarArray);
				byte[] data = jsonCal.getBytes(Charset.forName("UTF-8"));
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				Date now = new Date();
				// The name is Calendar_ followed by 14 digits of year, month, day, hour, minute
				// and second, then .aca.
				String fileName = "Calendar_"
						+ dateFormat.format(now) + ".aca";
				Uri backupFileUri = BackupSettings.resolveUri(folderUri, fileName);

				SmbConnection connection = new SmbConnection();

				success = connection.openFile(backupFileUri, null, true);
				if (success) {
					int written = 0;
					int total = data.length;
					// Chunks are at most 61440 bytes, so 150000 bytes go out as 61440, 61440 and
					// 27120. Each write sends a copy of the range starting at written, so a short
					// count makes the next chunk resend from there, and a negative count stops the
					// loop and leaves success false.
					while (written < total) {
						int chunk = total - written;
						if (chunk > 61440)
							chunk = 61440;
						int count = connection.writeFile(java.util.Arrays.copyOfRange(data, written, written + chunk), chunk);
						if (count < 0)
							break;
						written += count;
					}
					if (written == total)
						success = true;
					else
						success = false;
				}
				connection.close();
				BackupManager.postMessage(controller, 3, 256, String.format(
								BackupSettings.getString(R.string.saving_n), 100),
						100);
			}
			if (success) {
				BackupSettings.getInstance().calendarBackupTime = FileUtils
						.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
				BackupSettings.getInstance().calendarUri = folderUri;
				BackupSettings.save();
			}

		} catch (Exception e) {
			// An exception is only printed; success keeps the value it had when it was thrown.
			e.printStackTrace();
		}
		return success;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return exportCalendar((Uri[]) params);
	}
	
    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Runs on the UI thread whatever the result, so the finish status is posted even after a
        // failed export.
        controller.calendarBackupRunning = false;
        BackupManager.postMessage(controller, 3, 257, "", 100);
    }
	    
}
