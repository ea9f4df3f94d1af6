/*
 * Runs as a background thread that rebuilds the owner library's media lists per host in two
 * passes: first the network share from the saved network settings, then the local external storage
 * root under the host name localhost. Each pass gathers file entries and turns audio, picture and
 * video files into MediaItem objects through MediaLibrary. It then replaces that host's three
 * lists in owner.mediaByHost under a lock, stamps owner.timestamps and saves the host's cache. At
 * the end it clears owner.scanning and sends a message to owner.handler.
 */
package com.beltevia.video.media;

import android.net.Uri;

import com.app.net.SmbConnection;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileEntry;
import com.beltevia.mlwg3.files.FileType;
import com.beltevia.mlwg3.files.NetworkConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

final class MediaScanner extends Thread {
	final MediaLibrary owner;
	
	MediaScanner(MediaLibrary owner) {
		this.owner = owner;
	}
	
	/**
	 * Adds one FileEntry per child, directories included. With recursive set, names become paths
	 * relative to root: root /mnt/ext and child /mnt/ext/Movies/a.mp4 give /Movies/a.mp4.
	 * Subdirectories are then descended with the same root. A path that cannot be listed adds
	 * nothing.
	 */
	private void scanDirectory(String path, String root, List<FileEntry> items, boolean recursive) {
		File file = new File(path);
	    File[] files = file.listFiles();
	    
	    if (files != null) {
		    for (File child : files) {
		    	String fileName = child.getName();

		    	if (recursive) {
		    		String nextName = child.getPath();
		    		int start = root.length();
		    		int end = nextName.length();
		    		
		    		fileName = nextName.substring(start, end);
		    	} //if
		    	
		    	FileEntry nextEntry = new FileEntry();
	    		nextEntry.isDirectory = child.isDirectory();
	    		nextEntry.size = child.length();
	    		nextEntry.modified = new Date(child.lastModified());
	    		nextEntry.name = fileName;
	    		items.add(nextEntry);
		    	
		    	if (recursive && child.isDirectory()) {
		    		scanDirectory(child.getAbsolutePath(), root, items, recursive);
		    	} //if
		    } //for
	    } //if
	}
	
	@Override
	public final void run() {
		Uri root;
		String hostName;
		List<FileEntry> fileEntries = new ArrayList<FileEntry>();
		
		// Pass 0 reads the network share and pass 1 the local root; fileEntries is reused and
		// cleared at the start of each.
		for (int pass=0;pass<2;pass++) {
			fileEntries.clear();
			
			if (pass > 0) {
				root = Uri.fromFile(new File(BackupSettings.getExternalRoot()));
				hostName = "localhost";

				scanDirectory(root.getPath(), root.getPath(), fileEntries, true);
			} else {
				NetworkConfig config = BackupSettings.getInstance().getNetwork();
				if (config == null) {
					// Without network settings, this break ends the whole loop, so the local pass
					// does not run either and the thread goes straight to clearing scanning.
					break;
				}
				
				hostName = config.getAddress();
				// Results are stored under the configured address, while listing starts from the
				// share host's cifs root.
				root = Uri.parse("cifs://" + config.getShareHost() + "/");

				SmbConnection conn = new SmbConnection();
				List<FileEntry> rootEntries = new ArrayList<FileEntry>();
				List<FileEntry> childEntries = new ArrayList<FileEntry>();

				conn.listUri(root, rootEntries, true);
				conn.close();
				
				for (FileEntry f : rootEntries) {
					String lowerCaseName = f.name.toLowerCase();
					
					if (f.isDirectory) {
						// Only top-level directories whose lowercase name contains usb, sd or
						// internal are listed. Their entries get a leading slash plus the
						// directory name so they resolve from the share root.
						if (lowerCaseName.indexOf("usb") >= 0 || lowerCaseName.indexOf("sd") >= 0 || lowerCaseName.indexOf("internal") >= 0) {
							childEntries.clear();
							conn = new SmbConnection();
							Uri childUri = BackupSettings.resolveEntryUri(root, f);
							conn.listUri(childUri, childEntries, true);
							conn.close();

							for (FileEntry e : childEntries) {
								e.name = "/" + f.name + e.name;

								if (!e.isDirectory) {
						    		FileType fileType = BackupSettings.getFileType(e.name);
						    		
						    		// The _Ex types are collected here, but the sorting loop below
						    		// keeps only plain Audio, Picture and Video.
						    		if (fileType == FileType.Picture
						    		|| fileType == FileType.Audio
						    		|| fileType == FileType.Audio_Ex
						    		|| fileType == FileType.Video
						    		|| fileType == FileType.Video_Ex
						    		) {
						    			fileEntries.add(e);
						    		} //if
								} //if
							} //for
						} //if
					} //if
				} //for
				conn.close();
			} //if
			
			List<MediaItem> videoItems = new ArrayList<MediaItem>();
			List<MediaItem> audioItems = new ArrayList<MediaItem>();
			List<MediaItem> photoItems = new ArrayList<MediaItem>();

			for (FileEntry f : fileEntries) {
	    		FileType fileType = BackupSettings.getFileType(f.name);
	    		
	    		if ((fileType == FileType.Audio || fileType == FileType.Picture || fileType == FileType.Video)
	    		&& !f.isDirectory) {
					// populate metadata details
	    			Uri fileUri = BackupSettings.resolveEntryUri(root, f);
	    			// The scan overwrites the item's size with the current one but fills modified
	    			// only when it is still null.
	    			MediaItem media = MediaLibrary.getInstance().getEntry(fileUri);

	    			if (media.size != f.size) {
						media.size = f.size;
					} //if

					if (media.modified == null) {
						media.modified = f.modified;
					} //if
					
					if (fileType == FileType.Audio) {
						audioItems.add(media);
					} //if
					if (fileType == FileType.Video) {
						videoItems.add(media);
					} //if
					if (fileType == FileType.Picture) {
						photoItems.add(media);
					} //if
	    		} //if
	    	} //for
			
			// The host's table is cleared and refilled while holding the mediaByHost lock. Code
			// that locks the same map therefore sees it either before or after all three lists are
			// put.
			synchronized(owner.mediaByHost) {
				Hashtable<String, List<MediaItem>> mediaInfo;
				if (!owner.mediaByHost.containsKey(hostName)) {
					// add new device
					mediaInfo = new Hashtable<String, List<MediaItem>>();
					owner.mediaByHost.put(hostName, mediaInfo);
				} else {
					mediaInfo = owner.mediaByHost.get(hostName);
				} //if
				
				mediaInfo.clear();
				mediaInfo.put("METADATA_KEY_VIDEO", videoItems);
				mediaInfo.put("METADATA_KEY_AUDIO", audioItems);
				mediaInfo.put("METADATA_KEY_PICTURE", photoItems);
			}
			
			// The timestamp and cache save happen per host, after that host's lists are in place.
			owner.timestamps.put(hostName, new Date());
			
	    	// save the media cache for this host
	    	MediaLibrary.getInstance().saveCache(hostName);
		} //for
    	
    	fileEntries.clear();

		// scanning is cleared before the handler message is sent, whether both passes ran or the
		// loop ended early.
		owner.scanning = false;
		owner.handler.sendEmptyMessage(8192);
	}
}
