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

/**
 * Runs off the UI thread. It exports visible, non-deleted calendar events as one JSON file on the
 * share and returns whether that file was fully written.
 */
final class CalendarBackupTask extends AsyncTask {
	final BackupManager controller;

	CalendarBackupTask(BackupManager paramBackupManager, byte b) {
		this.controller = paramBackupManager;
	}

	private Boolean exportCalendar(Uri... paramArrayOfUri) {
		boolean i = false;
		Uri localUri;		
		ContentResolver localContentResolver = BackupSettings.getApp()
				.getContentResolver();
		try {
			// task 3 is the calendar backup; status 258 starts it, as in the other tasks
			BackupManager.postMessage(controller, 3, 258, "", 0);
			Cursor localCursor1 = localContentResolver.query(
					CalendarContract.Events.CONTENT_URI, null,
					"visible=1 and deleted=0", null, null);
			EntityIterator localEntityIterator = CalendarContract.EventsEntity
					.newEntityIterator(localCursor1, localContentResolver);

			Gson gson = new Gson();
			Parcel.obtain();
			
			ArrayList<HashMap<String, Object>> calendarArray = new ArrayList<HashMap<String, Object>>();
			int size = localCursor1.getCount();
			int sample = 0;
			while (localEntityIterator.hasNext()) {
				// Percent done as sample/size; for example, 5 of 20 gives 25. The loop only runs
				// when size is above zero.
				int j1 = (int) ((float) sample / size * 100f);
				// task 3 is the calendar backup; status 256 means running, 257 finished
				BackupManager.postMessage(controller, 3, 256, sample + "/" + size, j1);
				Entity ent = localEntityIterator.next();
				// Each event is stored as two JSON strings inside the outer JSON array, so a
				// restore has to decode entityValues a second time.
				String jsonEnt = gson.toJson(ent.getEntityValues());
				String jsonVal = gson.toJson(ent.getSubValues());
				HashMap hmap = new HashMap();
				hmap.put("entityValues", jsonEnt);
				hmap.put("subValues", jsonVal);
				calendarArray.add(hmap);
			}
			localCursor1.close();
			localUri = paramArrayOfUri[0];
			// With no events, no file is written, i stays false and the backup time is not
			// updated.
			if (calendarArray.size() > 0) {
				String jsonCal = gson.toJson(calendarArray);
				byte[] arrayOfByte = jsonCal.getBytes(Charset.forName("UTF-8"));
				SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				Date localDate = new Date();
				// The name has a timestamp to the second, so two runs in the same second target
				// the same file name.
				String str3 = "Calendar_"
						+ localSimpleDateFormat.format(localDate) + ".aca";
				Uri backupFileUri = BackupSettings.resolveUri(localUri, str3);

				SmbConnection localSmbConnection = new SmbConnection();
				int f1 = 100;

				i = localSmbConnection.openFile(backupFileUri, null, true);
				if (i) {
					int j = 0;
					int k = arrayOfByte.length;
					while (j < k) {
						int m = k - j;
						// Writes go in chunks of at most 61440 bytes; for example, 150000 bytes go
						// out as 61440, 61440 and 27120.
						if (m > 61440)
							m = 61440;
						int n = localSmbConnection.writeFile(java.util.Arrays.copyOfRange(arrayOfByte, j, j + m), m);
						if (n < 0)
							break;
						j += n;
					}
					// Success only when every byte was accepted. A negative write count ends the
					// loop early and marks failure.
					if (j == k)
						i = true;
					else
						i = false;
				}
				localSmbConnection.close();
				BackupManager.postMessage(controller, 3, 256, String.format(
								BackupSettings.getString(R.string.saving_n), 100),
						f1);
			}
			// Settings record time and location only after a complete write.
			if (i) {
				BackupSettings.getInstance().calendarBackupTime = FileUtils
						.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
				BackupSettings.getInstance().calendarUri = localUri;
				BackupSettings.save();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	@Override
	protected final Object doInBackground(Object[] paramArrayOfObject) {
		return exportCalendar((Uri[]) paramArrayOfObject);
	};
	
    @Override
    protected final void onPostExecute(Object paramObject) {
        super.onPostExecute((Boolean)paramObject);
        // Clears the busy flags before the final "finished" report.
        controller.calendarBackupRunning = false;
        BackupManager.postMessage(controller, 3, 257, "", 100);
    }
	    
}
