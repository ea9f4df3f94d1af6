/*
 * Holds app-wide settings in one lazily built instance that loads from and saves to the "settings"
 * SharedPreferences, and keeps the list of backup storage devices. Static helpers build and split
 * file and cifs URIs, map file names to types and map URIs to cache paths under the storage root.
 * setApp must run before getInstance or any resource lookup, because field initializers, the
 * constructor and getString all read the application. updateStorageList merges device directories
 * reported over the network into the storage list, and the network address becomes the host of
 * their URIs.
 */
package com.beltevia.mlwg3.files;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.WiApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * App settings and file/URI helpers.
 */
public final class BackupSettings {

	public static int layoutMode = 0;
	
	//Keep Awake
	private static PowerManager.WakeLock wakeLock = null;
	/**
	 * Created by the first getInstance call; removeHidden and the findStorage helpers read it
	 * directly, so it must already exist when they run.
	 */
	static BackupSettings instance;
	static WiApplication app;
	/**
	 * Counts keepAwake(true) calls not yet matched by keepAwake(false); the wake lock is held
	 * while this is above zero.
	 */
	private static int wakeCount = 0;
	static Object lock = new Object();
	
	//Scale Density
	public float density = app.getResources().getDisplayMetrics().scaledDensity;

	//Sort Mode
	public int sortMode = SortMode.NAME;
	
	//First Use
	public boolean firstUse = true;
	
	//Show Hidden Files
	public boolean showHiddenFiles;
	
	//MLW Setting
	public String mlwBssid;
	public String mlwPassword;
	/**
	 * Version recorded on the last run; when it differs from the installed version, the
	 * constructor clears the caches.
	 */
	private String appVersion = "1.0.0.0";
	/**
	 * Milliseconds of the last cleanCache run; only cleanCache writes it back to preferences,
	 * saveSettings does not.
	 */
	private long lastCleaningTime = 0;
	
	//Select Device Setting
	public final List<MediaItem> storages = new ArrayList<MediaItem>();


	//Calendar Setting
	public String calendarBackupTime;
	public Uri calendarUri;
	public boolean calendarAuto;
	
	//Contact Setting
	public String contactBackupTime;
	public Uri contactUri;
	public boolean contactAuto;
	
	//Camera Roll Setting
	public String cameraRollBackupTime;
	public Uri cameraRollUri;
	public boolean cameraRollAuto;

	public boolean showBackupHint = true;
	
	/**
	 * Builds the four default storages in a fixed order, loads saved values over the field
	 * defaults, wipes the app cache, cleans the image caches when needed, and then saves so that
	 * the current app version is recorded.
	 */
	private BackupSettings() {
		MediaItem mi = new MediaItem();
		mi.label = getString(R.string.usb_drive);
		mi.rank = DeviceType.USB;
		storages.add(mi);

		mi = new MediaItem();
		mi.label = getString(R.string.sd_card);
		mi.rank = DeviceType.SD_CARD;
		storages.add(mi);

		mi = new MediaItem();
		mi.label = "MLW Pro";
		mi.rank = DeviceType.INTERNAL;
		storages.add(mi);

		mi = new MediaItem();
		mi.label = getString(R.string.offline);
		mi.rank = DeviceType.OFFLINE;
		mi.uri = Uri.fromFile(new File(getExternalRoot()));
		mi.uri = Uri.parse(mi.uri.toString() + "/");
		mi.checked = true;
		storages.add(mi);

		SharedPreferences sp = null;
		try {
			sp = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
			firstUse = sp.getBoolean("firstUse", true);
			showHiddenFiles = sp.getBoolean("showHiddenFiles", true);
			mlwBssid = sp.getString("mlw_bssid", "");
			mlwPassword = sp.getString("mlw_password", "");
			// The default is the current time, so a fresh install does not count as overdue for
			// cleaning.
			lastCleaningTime = sp.getLong("lastCleaningTime", System.currentTimeMillis());
			appVersion = sp.getString("appVersion", "1.0.0.0");
			cameraRollBackupTime = sp.getString("cameraRollBackupTime", "");
			String savedPath = sp.getString("cameraRollPath", "");
			// An empty stored path means no URI; uriToString writes null as "", so the pair
			// round-trips.
			if (TextUtils.isEmpty(savedPath))
				cameraRollUri = null;
			else
				cameraRollUri = Uri.parse(savedPath);
			cameraRollAuto = sp.getBoolean("cameraRollAuto", false);
			
			contactBackupTime = sp.getString("contactBackupTime", "");
			savedPath = sp.getString("contactPath", "");
			if (TextUtils.isEmpty(savedPath))
				contactUri = null;
			else
				contactUri = Uri.parse(savedPath);
			contactAuto = sp.getBoolean("contactAuto", false);
			
			calendarBackupTime = sp.getString("calendarBackupTime", "");
			savedPath = sp.getString("calendarPath", "");
			if (TextUtils.isEmpty(savedPath))
				calendarUri = null;
			else
				calendarUri = Uri.parse(savedPath);
			calendarAuto = sp.getBoolean("calendarAuto", false);
			
			showBackupHint = sp.getBoolean("backupHint", true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The app cache is deleted and recreated on every construction, whether or not the image
		// caches are cleaned.
		String cacheRoot = getAppCachePath();
		FileUtils.deleteRecursive(cacheRoot);
		new File(cacheRoot).mkdirs();
		
		// After an upgrade the stored and installed versions differ, so the caches are cleaned
		// once; saveSettings then stores the new version and the next start skips this.
		if (!TextUtils.equals(appVersion, getAppVersion())) {
			cleanCache();
		}
		
		// Clean the caches at least every 30 days
		long diff = System.currentTimeMillis() - lastCleaningTime;
		// The divisor is 2,592,000,000 ms, which is more than Integer.MAX_VALUE, so the 30L keeps
		// the product in long arithmetic; integer division makes the test true once at least 30
		// full days have passed.
		if (diff / (30L * 24 * 3600 * 1000) >= 1) {
			cleanCache();
		}
		
		saveSettings();
	}

	/**
	 * Before the instance exists the value is returned unscaled; the cast truncates, so 3 at
	 * density 1.33 gives 3, not 4.
	 */
	public static int scaleDensity(int dimen) {
		return (instance != null ? (int) (dimen * instance.density) : dimen);
	}

	/**
	 * Returns the URI of the parent directory of the given URI.
	 */
	public static Uri getParentUri(Uri uri) {
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (host == null) {
			host = "";
		}
		String path = uri.getPath();
		String name = getFileName(path);
		if (TextUtils.isEmpty(name)) {
			return Uri.parse(String.format("%s://%s/", scheme, host));
		}
		name = (path.endsWith("/")) ? path.substring(0, path.length() - name.length() - 1) : path.substring(0,
				path.length() - name.length());
		if (name.startsWith("/")) {
			name = name.substring(1);
		}
		return Uri.parse(String.format("%s://%s/%s", scheme, host, name));
	}

	public static Uri resolveEntryUri(Uri dir, FileEntry entry) {
		return buildUri(dir, entry.name, entry.isDirectory);
	}

	public static Uri resolveUri(Uri dir, String name) {
		return buildUri(dir, name, name.endsWith("/"));
	}

	/**
	 * A null dir yields a fixed loopback placeholder. Otherwise the name is appended as
	 * already-encoded path text, so a slash in the name starts a new segment.
	 */
	public static Uri buildUri(Uri dir, String name, boolean isDir) {
		if (dir == null)
			return Uri.parse("http://127.0.0.1/");
		String scheme = dir.getScheme();
		String host = dir.getHost() == null ? "" : dir.getHost();
		int port = dir.getPort();
		Uri full = Uri.withAppendedPath(dir, name);
		// Path segments come back decoded and without empty segments; re-encoding each one turns
		// "my file" into "my%20file", and any trailing slash is lost, which is why isDir restores
		// it.
		List<String> segments = full.getPathSegments();
		String newPath = "";
		for (String s : segments) {
			newPath += "/" + Uri.encode(s);
		}

		if (newPath.length() == 0 || isDir) {
			if (!newPath.endsWith("/"))
				newPath += "/";
		}

		Uri u;
		// getPort returns -1 when the URI has no port, so the port is written only when one was
		// given.
		if (port > 0) {
			u = Uri.parse(scheme + "://" + host + ":" + port + newPath);
		} else {
			u = Uri.parse(scheme + "://" + host + newPath);
		}
		return u;
	}

	public static String getExternalRoot() {
		File dir = Environment.getExternalStorageDirectory();
		return ((dir == null) ? "/" : dir.getPath());
	}

	public static String getFileExtension(String name) {
		// Only the text after the last dot counts, lowercased: "a.tar.GZ" gives "gz", ".profile"
		// gives "profile", and a name with no dot gives "".
		int pos = name.lastIndexOf('.');
		return pos < 0 ? "" : name.substring(pos + 1).toLowerCase();
	}

	/**
	 * Only a call made while app is still null assigns it; later calls leave the first application
	 * in place.
	 */
	public static void setApp(WiApplication application) {
		if (app == null)
			app = application;
	}

	/**
	 * Replaces target with a copy of source and creates missing parent directories. Both streams
	 * close even when the copy fails.
	 */
	public static void copyFile(String source, String target) throws IOException {
		File sourceFile = new File(source);
		File targetFile = new File(target);
		if (targetFile.exists()) {
			targetFile.delete();
		}
		// Missing parent directories are created from the top down before the output stream opens.
		makeDirs(targetFile.getParent());
		FileInputStream in = new FileInputStream(sourceFile);
		try {
			FileOutputStream out = new FileOutputStream(targetFile);
			try {
				byte[] data = new byte[1024];
				int cnt = 0;
				// read returns -1 at end of stream, which ends the loop; the buffer is reused for
				// each chunk of up to 1024 bytes.
				do {
					cnt = in.read(data);
					if (cnt > 0) {
						out.write(data, 0, cnt);
					}
				} while (cnt > 0);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public static void removeHidden(List<FileEntry> entries) {
		// Filters the caller's list in place and does nothing while hidden files are shown.
		if (!instance.showHiddenFiles) {
			List<FileEntry> toDelete = new ArrayList<FileEntry>();
			for (FileEntry fe : entries) {
				if (fe.hidden) {
					toDelete.add(fe);
				}
			}
			if (toDelete.size() > 0) {
				entries.removeAll(toDelete);
			}
		}
	}

	public static void keepAwake(boolean awake) {
		if (awake)
			wakeCount++;
		else
			wakeCount--;
		// Clamping keeps extra release calls from pushing the count below zero, so one later
		// acquire still takes the lock.
		if (wakeCount < 0)
			wakeCount = 0;
		Log.d("Setting", "Wake Counter:" + wakeCount);
		if (wakeCount > 0) {
			// The lock is created only on the transition to a positive count, and only once app is
			// set; if app was missing then, a later call with a positive count takes it.
			if (wakeLock == null && app != null) {
				PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Setting");
				wakeLock.acquire();
				Log.d("Setting", "Wake");
			}
		} else {
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
				Log.d("Setting", "Sleep");
			}
		}
	}

	public static MediaItem findStorageByType(int type) {
		// Returns the first entry of that rank in list order, or null if there is none.
		for(MediaItem mi : instance.storages) {
			if (mi.rank == type) {
				return mi;
			}
		}
		return null;
	}
	
	public static MediaItem findStorageByUri(Uri uri) {
		for(MediaItem mi : instance.storages) {
			if (uri != null && mi.uri != null && uri.toString().startsWith(mi.uri.toString())) {
				return mi;
			}
		}
		return null;
	}
	
	public static String getFileName(String name) {
		// split drops trailing empty strings, so "a/b/" gives "b", while "/" and "" both give "".
		String[] parts = name.split("/");
		if (parts.length == 0)
			return "";
		else
			return parts[parts.length - 1];
	}

	/**
	 * Syncs the storage list with the given root directories; returns true if it changed.
	 */
	public static boolean updateStorageList(List<FileEntry> dirs) {
		List<MediaItem> newList = new ArrayList<MediaItem>();
		Uri rootUri;
		int index = 0;
		String authority = "127.0.0.1";
		// The network address serves as the host of the storage URIs.
		if (getInstance().network != null)
			authority = getInstance().network.getAddress();
		// Without a network the loopback address stands in as host, so the URIs still parse.
		rootUri = Uri.parse("cifs://" + authority + "/");
		for (FileEntry fe : dirs) {
			if (fe.isDirectory) {
				String name = fe.name.toLowerCase(Locale.US);
				int rank = 0;
				// Names are tested in this order, so "usb_sd" counts as a USB directory; each USB
				// directory takes the next rank from getUsbTypes in the order the directories
				// arrive.
				if (name.indexOf("usb") >= 0) {
					rank = DeviceType.getUsbTypes()[index];
					index++;
				} else if (name.indexOf("sd") >= 0) {
					rank = DeviceType.SD_CARD;
				} else if (name.indexOf("internal") >= 0) {
					rank = DeviceType.INTERNAL;
				} else {
					continue;
				}
				Uri uri = resolveEntryUri(rootUri, fe);
				MediaItem mi = new MediaItem();
				mi.rank = rank;
				mi.checked = true;
				mi.uri = uri;
				mi.freeSpace = fe.freeSpace;
				mi.totalSpace = fe.totalSpace;
				newList.add(mi);
			}
		}

		boolean needNotify = false;
		// The merge runs under the storage list's own monitor; findStorageByType walks the same
		// list inside the block.
		synchronized (BackupSettings.getInstance().storages) {
			List<MediaItem> itemsToRemove = new ArrayList<MediaItem>();
			for (MediaItem mi0 : BackupSettings.getInstance().storages) {
				boolean found = false;
				for (MediaItem mi : newList) {
					// An existing entry matching a reported rank is refreshed in place, so its
					// label and position survive; re-checking an unchecked entry counts as a
					// change.
					if (mi.rank == mi0.rank) {
						if (!mi0.checked) {
							needNotify = true;
						}
						mi0.checked = true;
						mi0.totalSpace = mi.totalSpace;
						mi0.freeSpace = mi.freeSpace;
						mi0.uri = mi.uri;
						found = true;
						break;
					}
				}

				if (!found) {
					if (mi0.rank != DeviceType.OFFLINE) {
						// The three fixed device kinds stay in the list but are unchecked when
						// absent; OFFLINE is never touched, and any other absent rank is removed.
						if (mi0.rank == DeviceType.SD_CARD ||
								mi0.rank == DeviceType.USB ||
								mi0.rank == DeviceType.INTERNAL) {
							mi0.checked = false;
							needNotify = true;
						} else {
							itemsToRemove.add(mi0);
						}
					}

				}
			}

			if (itemsToRemove.size() > 0) {
				BackupSettings.getInstance().storages.removeAll(itemsToRemove);
				needNotify = true;
			}

			// Reported ranks with no entry yet are appended, and the list is sorted afterwards.
			for (MediaItem mi : newList) {
				MediaItem mi0 = findStorageByType(mi.rank);
				if (mi0 == null) {
					BackupSettings.getInstance().storages.add(mi);
					needNotify = true;
				}
			}

			if (needNotify) {
				Collections.sort(BackupSettings.getInstance().storages);
				// index now holds the number of USB directories seen. With exactly one, the USB
				// entry keeps the plain label; otherwise every entry that passes the bound check
				// is numbered by its own rank, so rank 2 is labelled with 2.
				if (index == 1) {
					findStorageByType(DeviceType.USB).label = getString(R.string.usb_drive);
				} else {
					for (MediaItem mi0 : BackupSettings.getInstance().storages) {
						index = mi0.rank - 1;
						if (index <= DeviceType.COUNT - 1) {
							mi0.label = String.format(getString(R.string.usb_drive_n), index + 1);
						}
					}
				}
			}

			return needNotify;
		}
	}

	/**
	 * Maps the lowercased extension to a category; an unlisted extension or no extension gives
	 * Unknown, so "clip.mp4.part" is Unknown.
	 */
	public static FileType getFileType(String name) {
		String ext = getFileExtension(name);
		FileType type = FileType.Unknown;

		if ("bmp".equalsIgnoreCase(ext))
			type = FileType.Picture;
		else if ("jpg".equalsIgnoreCase(ext))
			type = FileType.Picture;
		else if ("jpeg".equalsIgnoreCase(ext))
			type = FileType.Picture;
		else if ("png".equalsIgnoreCase(ext))
			type = FileType.Picture;
		else if ("tif".equalsIgnoreCase(ext))
			type = FileType.Picture;
		else if ("tiff".equalsIgnoreCase(ext))
			type = FileType.Picture;
		else if ("gif".equalsIgnoreCase(ext))
			type = FileType.Picture;
		else if ("webp".equalsIgnoreCase(ext))
			type = FileType.Picture;
		else if ("raw".equalsIgnoreCase(ext))
			type = FileType.Picture_Ex;
		else if ("cr2".equalsIgnoreCase(ext))
			type = FileType.Picture_Ex;
		else if ("mov".equalsIgnoreCase(ext))
			type = FileType.Video;
		else if ("3gp".equalsIgnoreCase(ext))
			type = FileType.Video;
		else if ("mp4".equalsIgnoreCase(ext))
			type = FileType.Video;
		else if ("webm".equalsIgnoreCase(ext))
			type = FileType.Video;
		else if ("avi".equalsIgnoreCase(ext))
			type = FileType.Video;
		else if ("mjpeg".equalsIgnoreCase(ext))
			type = FileType.Video_Ex;
		else if ("mpg".equalsIgnoreCase(ext))
			type = FileType.Video_Ex;
		else if ("m4v".equalsIgnoreCase(ext))
			type = FileType.Video_Ex;
		else if ("mpeg".equalsIgnoreCase(ext))
			type = FileType.Video_Ex;
		else if ("mkv".equalsIgnoreCase(ext))
			type = FileType.Video_Ex;
		else if ("rm".equalsIgnoreCase(ext))
			type = FileType.Video_Ex;
		else if ("rmvb".equalsIgnoreCase(ext))
			type = FileType.Video_Ex;
		else if ("vob".equalsIgnoreCase(ext))
			type = FileType.Video_Ex;
		else if ("wmv".equalsIgnoreCase(ext))
			type = FileType.Video_Ex;
		else if ("divx".equalsIgnoreCase(ext))
			type = FileType.Video_Ex;
		else if ("xvid".equalsIgnoreCase(ext))
			type = FileType.Video_Ex;
		else if ("swf".equalsIgnoreCase(ext))
			type = FileType.Video_Ex;
		else if ("asf".equalsIgnoreCase(ext))
			type = FileType.Video_Ex;
		else if ("flv".equalsIgnoreCase(ext))
			type = FileType.Video_Ex;
		else if ("apk".equalsIgnoreCase(ext))
			type = FileType.Apk;
		else if ("mp3".equalsIgnoreCase(ext))
			type = FileType.Audio;
		else if ("aac".equalsIgnoreCase(ext))
			type = FileType.Audio;
		else if ("m4a".equalsIgnoreCase(ext))
			type = FileType.Audio;
		else if ("mid".equalsIgnoreCase(ext))
			type = FileType.Audio;
		else if ("ogg".equalsIgnoreCase(ext))
			type = FileType.Audio;
		else if ("flac".equalsIgnoreCase(ext))
			type = FileType.Audio;
		else if ("wav".equalsIgnoreCase(ext))
			type = FileType.Audio;
		else if ("wma".equalsIgnoreCase(ext))
			type = FileType.Audio_Ex;
		else if ("aiff".equalsIgnoreCase(ext))
			type = FileType.Audio_Ex;
		else if ("m4p".equalsIgnoreCase(ext))
			type = FileType.Audio_Ex;
		else if ("ape".equalsIgnoreCase(ext))
			type = FileType.Audio_Ex;
		else if ("txt".equalsIgnoreCase(ext))
			type = FileType.Text;
		else if ("vcf".equalsIgnoreCase(ext))
			type = FileType.Contacts;
		else if ("aca".equalsIgnoreCase(ext))
			type = FileType.Calendar;
		else if ("pdf".equalsIgnoreCase(ext))
			type = FileType.PDF;
		else if ("htm".equalsIgnoreCase(ext))
			type = FileType.Html;
		else if ("html".equalsIgnoreCase(ext))
			type = FileType.Html;
		else if ("xml".equalsIgnoreCase(ext))
			type = FileType.Html;
		else if ("shtml".equalsIgnoreCase(ext))
			type = FileType.Html;
		else if ("xsl".equalsIgnoreCase(ext))
			type = FileType.Html;
		else if ("doc".equalsIgnoreCase(ext))
			type = FileType.Word;
		else if ("docx".equalsIgnoreCase(ext))
			type = FileType.Word;
		else if ("xls".equalsIgnoreCase(ext))
			type = FileType.Excel;
		else if ("xlsx".equalsIgnoreCase(ext))
			type = FileType.Excel;
		else if ("ppt".equalsIgnoreCase(ext))
			type = FileType.PowerPoint;
		else if ("pptx".equalsIgnoreCase(ext))
			type = FileType.PowerPoint;
		else if ("key".equalsIgnoreCase(ext))
			type = FileType.Keynotes;
		else if ("pages".equalsIgnoreCase(ext))
			type = FileType.Pages;
		else if ("numbers".equalsIgnoreCase(ext))
			type = FileType.Numbers;
		else if ("zip".equalsIgnoreCase(ext))
			type = FileType.Zip;
		else if ("rar".equalsIgnoreCase(ext))
			type = FileType.Zip;
		else if ("7z".equalsIgnoreCase(ext))
			type = FileType.Zip;
		else if ("gz".equalsIgnoreCase(ext))
			type = FileType.Zip;
		else if ("gzip".equalsIgnoreCase(ext))
			type = FileType.Zip;
		else if ("srt".equalsIgnoreCase(ext))
			type = FileType.Subtitle;
		else if ("ssa".equalsIgnoreCase(ext))
			type = FileType.Subtitle;
		else if ("ass".equalsIgnoreCase(ext))
			type = FileType.Subtitle;

		return type;

	}

	public static String getString(int resId) {
		// Resource id 0 gives "" without touching the resources.
		return resId == 0 ? "" : app.getResources().getString(resId);
	}

	public static void save() {
		// Does nothing until the instance exists.
		if (instance != null)
			instance.saveSettings();
	}

	public static BackupSettings getInstance() {
		// The first call runs the constructor, which reads preferences and deletes and recreates
		// cache directories.
		if (instance == null) {
			instance = new BackupSettings();
		}
		return instance;
	}

	private Handler handler = new BackupSettingsAlertHandler(this);

	public static String getParentPath(String path) {
		// Trace for "/a/b/": the trailing slash moves the search to index 2, giving "/a/"; "/a",
		// "a" and "/" all give "/".
		int pos = path.lastIndexOf("/");
		if (path.endsWith("/") && path.length() > 1)
			pos = path.lastIndexOf("/", path.length() - 2);
		if (pos < 0)
			return "/";
		else {
			String parent = path.substring(0, pos);
			if (parent.length() == 0)
				parent = "/";
			if (!parent.endsWith("/"))
				parent += "/";
			return parent;
		}
	}

	public static String getCachePath(Uri uri) {
		String cachePath = null;
		if (uri.getScheme().equalsIgnoreCase("cifs")) {
			cachePath = getStorageRoot() + "/ImageCaches/" + uri.getHost() + uri.getPath();
		}
		if (uri.getScheme().equalsIgnoreCase("file")) {
			cachePath = getStorageRoot() + "/ImageCaches/.localhost" + uri.getPath();
		}
		return cachePath;
	}

	public static String getThumbnailPath(Uri uri) {
		// The URI needs a cifs or file scheme, since a null cache path leaves no parent; the
		// thumbnail lies beside the cached file, named "thumbnail_" plus the last segment.
		String cachePath = getCachePath(uri);
		File f = new File(cachePath);
		String dir = f.getParent();
		return (dir.endsWith("/")) ? dir + "thumbnail_" + uri.getLastPathSegment() : dir
				+ "/thumbnail_" + uri.getLastPathSegment();
	}

	private static void makeDirs(String p) {
		File f = new File(p);
		List<File> files = new ArrayList<File>();
		// Collects every missing ancestor up to the first one that exists, then creates them from
		// the outermost in, one mkdir per level.
		while (!f.exists()) {
			files.add(f);
			f = f.getParentFile();
		}
		int l = files.size() - 1;
		for (int i = l; i >= 0; i--) {
			f = files.get(i);
			f.mkdir();
		}
	}

	public static String getAppCachePath() {
		return BackupSettings.getStorageRoot() + "/AppCache/";
	}

	public static String getStorageRoot() {
		String rootPath = null;
		File externalStorage = Environment.getExternalStorageDirectory();
		// Uses the hidden ".MobileLite" folder while external storage is mounted, otherwise the
		// app's private files directory; only the last level is created here.
		if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
				&& (externalStorage.exists())) {
			rootPath = externalStorage.getPath() + "/.MobileLite";
			File r = new File(rootPath);
			if (!r.exists()) {
				r.mkdir();
			}
		} else {
			rootPath = app.getFilesDir().getPath();
		}
		return rootPath;
	}

	private static String uriToString(Uri uri) {
		if (uri == null)
			return "";
		else
			return uri.toString();
	}

	public static WiApplication getApp() {
		return app;
	}

	public static String getOpeningText() {
		return app.getResources().getString(R.string.opening);
	}

	private void saveSettings() {
		// Writes synchronously with commit, storing the installed version, not the loaded one;
		// failures are printed and otherwise ignored.
		try {
			String ver = getAppVersion();
			SharedPreferences sp = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("firstUse", firstUse);
			editor.putBoolean("showHiddenFiles", showHiddenFiles);
			editor.putString("mlw_bssid", mlwBssid);
			editor.putString("mlw_password", mlwPassword);
			editor.putString("appVersion", ver);
			editor.putString("calendarBackupTime", calendarBackupTime);
			editor.putString("calendarPath", uriToString(calendarUri));
			editor.putBoolean("calendarAuto", calendarAuto);
			editor.putString("contactBackupTime", contactBackupTime);
			editor.putString("contactPath", uriToString(contactUri));
			editor.putBoolean("contactAuto", contactAuto);
			editor.putString("cameraRollBackupTime", cameraRollBackupTime);
			editor.putString("cameraRollPath", uriToString(cameraRollUri));
			editor.putBoolean("cameraRollAuto", cameraRollAuto);
			editor.putBoolean("backupHint", showBackupHint);
			
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static String getAppVersion() {
		// Falls back to "1.0.0" when the package lookup fails.
		String version = "1.0.0";
		PackageManager packageManager = app.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(app.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Provides the host for storage URIs and the base path that cifs URIs are rebased onto.
	 */
	private NetworkConfig network;

	public final void setNetwork(NetworkConfig aNetwork) {
		this.network = aNetwork;
	}

	public final NetworkConfig getNetwork() {
		return this.network;
	}

	public final Uri resolveNetworkUri(Uri uri) {
		Uri dest = null;
		if (uri == null) {
			dest = Uri.parse("http://127.0.0.1/");
		} else {
			String scheme = uri.getScheme();
			// A cifs URI's path is appended to the network's base path; a path ending in "/" stays
			// a directory. Other schemes pass through unchanged.
			if (scheme.equalsIgnoreCase("cifs") && network != null) {
				dest = resolveUri(Uri.parse(network.getPath()), uri.getPath());
			} else {
				dest = uri;
			}
		}
		return dest;
	}
	
	public final void cleanCache() {
		try {
			// Both cache trees are deleted and recreated empty, and the time is saved at once so
			// the 30-day check in the constructor restarts.
			String cacheRoot = getStorageRoot() + "/ImageCaches/";
			FileUtils.deleteRecursive(cacheRoot);
			new File(cacheRoot).mkdirs();
			
			cacheRoot = getAppCachePath();
			FileUtils.deleteRecursive(cacheRoot);
			new File(cacheRoot).mkdirs();
			
			SharedPreferences sp = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			lastCleaningTime = System.currentTimeMillis();
			editor.putLong("lastCleaningTime", lastCleaningTime);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final String getRemoteUrl(Uri uri) {

		Uri u = resolveNetworkUri(uri);
		String url = null;
		if (u.getPort() > 0) {
			// Uri.encode with "/" allowed escapes everything except the separators.
			url = u.getScheme() + "://" + u.getHost() + ":" + u.getPort() + Uri.encode(u.getPath(), "/");
		} else {
			String s = u.getPath();
			int l = s.length();
			int i = 0;
			// Without a port, a leading run of two or more slashes collapses to one: "///a" gives
			// i = 3 and keeps "/a".
			while (i < l && s.charAt(i) == '/') {
				i++;
			}
			if (i >= 2) {
				s = s.substring(i - 1);
			}
			url = u.getScheme() + "://" + u.getHost() + Uri.encode(s, "/");
		}
		return url;
	}

}
