package com.beltevia.video.media;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileType;
import com.beltevia.mlwg3.files.NetworkConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * The media library cache and playlist manager.
 */
public final class MediaLibrary
{
	/**
	 * The instance.
	 */
	static MediaLibrary instance = null;
	
	/**
	 * Media items per host, keyed by media type.
	 */
	Hashtable<String,Hashtable<String,List<MediaItem>>> mediaByHost;
	
	/**
	 * The playlist.
	 */
	private List<Uri> playlist = null;
	
	/**
	 * Listeners.
	 */
	List<MediaListener> listeners = new ArrayList<MediaListener>();
	
	/**
	 * Handler.
	 */
	Handler handler = new MediaHandler(this);
	
	/**
	 * True while the background scan runs.
	 */
	public boolean scanning;
	
	/**
	 * The background scan thread.
	 */
	MediaScanner scanner;
	
	Hashtable<String,Date> timestamps = new Hashtable<String,Date>();
	
	/**
	 * Uris waiting for thumbnails.
	 */
	List<Uri> pending = new ArrayList<Uri>();
	
	/**
	 * True while the thumbnail thread runs.
	 */
	boolean running = false;
	
	/**
	 * Gets the instance and creates it if needed.
	 * 
	 * @return
	 */
	public static MediaLibrary getInstance()
	{
		// The first call builds the library, which reads the playlist and every host cache file
		// from storage before returning.
		if (instance == null)
			instance = new MediaLibrary();
		
		return instance;
	}
	
	/**
	 * Private constructor, used to create the new instance.
	 */
	private MediaLibrary()
	{
		loadPlaylist();
		
		loadCache();
	}
	
	/**
	 * Uses the static instance directly, so getInstance must have run before this is called.
	 */
	public static void removeFromCache(List<Uri> uris)
	{
		synchronized(instance.mediaByHost)
		{
			for (Uri uri : uris)
			{
				String host = uri.getHost();
				String path = uri.getPath();
				
				if ("file".equalsIgnoreCase(uri.getScheme()))
				{
					host = "localhost";
				}
				
				String root = BackupSettings.getInstance().getRemoteUrl(uri);
				
				// A remote url ending in "/" is taken as a folder: every item whose path starts
				// with the uri path is dropped from all type lists of that host.
				if (root.endsWith("/"))
				{					
					Hashtable<String,List<MediaItem>> hosted = null;
					if (instance.mediaByHost.containsKey(host))
						hosted = instance.mediaByHost.get(host);
					else
					{
						hosted = new Hashtable<String,List<MediaItem>>();
						
						instance.mediaByHost.put(host, hosted);
					}
					
					Enumeration<List<MediaItem>> listList = hosted.elements();
					
					List<MediaItem> toRemove = new ArrayList<MediaItem>();
					
					while (listList.hasMoreElements())
					{
						// Cleared for each list so that each list removes only its own matches.
						toRemove.clear();
						
						List<MediaItem> list = listList.nextElement();
						
						for (MediaItem item : list)
						{
							if (item.path.startsWith(uri.getPath()))
								toRemove.add(item);
						}
						
						list.removeAll(toRemove);
					}
					
					continue;
				}
				
				// Only audio, picture and video files are indexed; any other type is ignored here.
				FileType type = BackupSettings.getFileType(path);
				
				if (type != FileType.Audio && 
					type != FileType.Picture && type != FileType.Video)
				{
					continue;
				}
				
				// A missing host or type table is created even when removing, so the host gets a
				// key and saveAllCaches will write a file for it.
				Hashtable<String,List<MediaItem>> hosted = null;
				if (instance.mediaByHost.containsKey(host))
					hosted = instance.mediaByHost.get(host);
				else
				{
					hosted = new Hashtable<String,List<MediaItem>>();
					
					instance.mediaByHost.put(host, hosted);
				}
				
				String key = null;
				
				if (type == FileType.Audio)
					key = "METADATA_KEY_AUDIO";
				if (type == FileType.Video)
					key = "METADATA_KEY_VIDEO";
				if (type == FileType.Picture)
					key = "METADATA_KEY_PICTURE";
				
				
				List<MediaItem> items = null;
				
				if (hosted.containsKey(key))
					items = hosted.get(key);
				else
				{
					items = new ArrayList<MediaItem>();
					
					hosted.put(key, items);
				}
				
				// Remove the matching entry.
				for (int i = 0; i < items.size(); i++)
				{
					// Only the first entry with this path is removed; the loop stops right after,
					// so the shifted indexes are never visited.
					if (TextUtils.equals(path, items.get(i).path))
					{
						items.remove(i);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Gets a list of audio MediaItems.
	 * 
	 * @return A List containing MediaItems.
	 */
	public List<MediaItem> getAudioList()
	{
		// Items for the host named by the network's getShareHost come first, then local items; with no
		// network only local items are returned.
		List<MediaItem> results = new ArrayList<MediaItem>();
		
		NetworkConfig net = BackupSettings.getInstance().getNetwork();
		
		if (net != null)
			results.addAll(getAudio(net.getShareHost()));
		
		results.addAll(getAudio(null));
		
		return results;
	}
	
	/**
	 * Gets a list of audio MediaItems for the specified host.
	 * 
	 * @return A List containing MediaItems.
	 */
	private List<MediaItem> getAudio(String host)
	{
		// A null or empty host means local files, stored under "localhost" like file uris and
		// localhost.mdb.
		if (host == null || host.length() == 0)
			host = "localhost";
		
		List<MediaItem> results = new ArrayList<MediaItem>();
		
		// Items are copied out under the lock, so callers can iterate the result while the cache
		// changes; the MediaItem objects themselves are shared.
		synchronized (this.mediaByHost)
		{
			if (mediaByHost.containsKey(host))
			{
				Hashtable<String,List<MediaItem>> hosted = mediaByHost.get(host);
				
				if (hosted.containsKey("METADATA_KEY_AUDIO"))
					results.addAll(hosted.get("METADATA_KEY_AUDIO"));
			}
		}

		return results;
	}
	
	/**
	 * Gets a list of video MediaItems for the specified host.
	 * 
	 * @return
	 */
	public List<MediaItem> getVideos(String host)
	{
		if (host == null || host.length() == 0)
			host = "localhost";
		
		List<MediaItem> results = new ArrayList<MediaItem>();
		
		synchronized (this.mediaByHost)
		{
			if (mediaByHost.containsKey(host))
			{
				Hashtable<String,List<MediaItem>> hosted = mediaByHost.get(host);
				
				if (hosted.containsKey("METADATA_KEY_VIDEO"))
					results.addAll(hosted.get("METADATA_KEY_VIDEO"));
			}
		}

		return results;
	}
	
	/**
	 * Gets a list of picture MediaItems for the specified host.
	 * 
	 * @return
	 */
	private List<MediaItem> getPictures(String host)
	{		
		if (host == null || host.length() == 0)
			host = "localhost";
		
		List<MediaItem> results = new ArrayList<MediaItem>();
		
		synchronized (this.mediaByHost)
		{
			if (mediaByHost.containsKey(host))
			{
				Hashtable<String,List<MediaItem>> hosted = mediaByHost.get(host);
				
				if (hosted.containsKey("METADATA_KEY_PICTURE"))
					results.addAll(hosted.get("METADATA_KEY_PICTURE"));
			}
		}

		return results;
	}
	
	/**
	 * Loads the media cache from the database.
	 */
	private void loadCache()
	{		
		// The map is rebuilt from scratch, so a host whose file fails to read has no entry
		// afterwards.
		mediaByHost = new Hashtable<String,Hashtable<String,List<MediaItem>>>();
		
		// Each .mdb file in the storage root holds the media index of one host.
		BackupSettings.getInstance();
		String publicRoot = BackupSettings.getStorageRoot();
		File publicRootDir = new File(publicRoot);
		
		try
		{
			File[] files = publicRootDir.listFiles();
			
			for (File cacheFile : files)
			{
				if (cacheFile.isDirectory() || !cacheFile.getName().toLowerCase().endsWith(".mdb"))
				{
					continue;
				}
				
				try
				{		
					// The host is the file name without its four-character ".mdb" suffix, e.g.
					// "server.mdb" gives host "server".
					String host = cacheFile.getName().substring(0, cacheFile.getName().length() - 4);
					
					Uri root = null;
					
					if (TextUtils.equals("localhost", host))
						root = Uri.fromFile(new File("/"));
					else
						root = Uri.parse("cifs://" + host + "/");
					
					List<MediaItem> audio= new ArrayList<MediaItem>();
					List<MediaItem> pictures= new ArrayList<MediaItem>();
					List<MediaItem> videos= new ArrayList<MediaItem>();
					
					Hashtable<String, List<MediaItem>> mediaIndex = new Hashtable<String, List<MediaItem>>();
					mediaIndex.put("METADATA_KEY_PICTURE", pictures);
					mediaIndex.put("METADATA_KEY_AUDIO", audio);
					mediaIndex.put("METADATA_KEY_VIDEO", videos);
					
					// Read the whole file into memory.
					byte[] buffer = new byte[(int) cacheFile.length()];
		            FileInputStream stream = new FileInputStream(cacheFile);
		            stream.read(buffer);
		            stream.close();
		            
		            ByteArrayInputStream ms = new ByteArrayInputStream(buffer);
				    DataInputStream reader = new DataInputStream (ms);
		            
		            // Each record is an int type followed by one MediaItem: 1 picture, 2 audio, 4
		            // video, and 0 ends the list, as written by saveCache. A record of any other
		            // type is read and dropped.
		            while (reader.available() > 0)
		            {
		            	int type = reader.readInt();
		            	
		            	if (type == 0)
		            		break;
		            	
		            	MediaItem item = new MediaItem(reader);
		            	
		            	item.uri = BackupSettings.resolveUri(root, item.path);
		            	
		            	if (type == 1)
		            		pictures.add(item);
		            	
		            	if (type == 2)
		            		audio.add(item);
		            	
		            	if (type == 4)
		            		videos.add(item);
		            }
		            
		            reader.close();
				    ms.close();
		            
		            // The host is added only after its whole file has been read.
		            mediaByHost.put(host, mediaIndex);
				}
				catch (Exception ex)
				{
					// Delete a cache file that cannot be read.
					cacheFile.delete();
				}
			}
		}
		catch (Exception ex)
		{
			// Reached, for example, when listFiles returns null for a missing root. File.delete
			// removes a directory only when it is empty.
			ex.printStackTrace();
			
			publicRootDir.delete();
		}
	}
	
	/**
	 * Adds a listener to the listener list.
	 * 
	 * @param listener The listener to add.
	 */
	public final void addListener(MediaListener listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}
	
	/**
	 * Loads the playlist from the files system.
	 */
	private void loadPlaylist()
	{	
		playlist = new ArrayList<Uri>();
		
		BackupSettings.getInstance();
		String path = BackupSettings.getStorageRoot() + "/playlist.db";
		
		try
		{	
			File cacheFile = new File(path);
			
			if (cacheFile.exists())
			{
				FileInputStream f = new FileInputStream(cacheFile);	
				DataInputStream reader = new DataInputStream (f);
					
				// The file holds an int count followed by that many UTF uri strings. If reading
				// fails partway, the entries read so far stay in the playlist.
				int count = reader.readInt();
				
				for (int i = 0; i < count; i++)
				{
					Uri uri = Uri.parse(reader.readUTF());
		        	
		        	playlist.add(uri);
	        	
				}
			}
		}	
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Saves the playlist to the file system.
	 */
	public final void savePlaylist()
	{
		BackupSettings.getInstance();
		String path = BackupSettings.getStorageRoot() + "/playlist.db";
		
		try
		{	
			// Serialized to memory first and written to the file in one call, so a failure while
			// serializing leaves the old file untouched.
			ByteArrayOutputStream f = new ByteArrayOutputStream();
			
			DataOutputStream writer = new DataOutputStream (f);
				
			writer.writeInt(playlist.size());
			
			for (Uri u : playlist)
			{
				writer.writeUTF(u.toString());
			}
			
			writer.flush();
			
			FileOutputStream stream = new java.io.FileOutputStream(path);
			stream.write(f.toByteArray());
			stream.flush();
			stream.close();
	
	        writer.close();
	        f.close();
		}	
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Saves the media index of the specified host to the file system. 
	 */
	public final void saveCache(String host)
	{
		BackupSettings.getInstance();
		// Named host.mdb in the storage root, which is what loadCache looks for.
		String path = BackupSettings.getStorageRoot() + "/" + host + ".mdb";
		
		try
		{	
			ByteArrayOutputStream f = new ByteArrayOutputStream();
			
			DataOutputStream writer = new DataOutputStream (f);

			// Written in the order pictures, audio, video, then a 0 terminator.
			List<MediaItem> items = getPictures(host);
			for (MediaItem item : items)
			{
				writer.writeInt(1);
				item.write(writer);
			}
			// Clears only the copy returned by the getter; the cached list is unchanged.
			items.clear();
			
			items = getAudio(host);
			for (MediaItem item : items)
			{
				writer.writeInt(2);
				item.write(writer);
			}
			items.clear();
			
			items = getVideos(host);
			for (MediaItem item : items)
			{
				writer.writeInt(4);
				item.write(writer);
			}
			items.clear();
			
			writer.writeInt(0);
			writer.flush();
			
			FileOutputStream stream = new java.io.FileOutputStream(path);
			stream.write(f.toByteArray());
			stream.flush();
			stream.close();
	
	        writer.close();
	        f.close();
		}	
		catch (FileNotFoundException ex)
		{
			ex.printStackTrace();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}
	
	public final void saveAllCaches()
	{
		if (mediaByHost != null)
		{
			Enumeration<String> keys = mediaByHost.keys();
			
			// Together with the loop below, this writes one .mdb file per host key.
			String key = keys.hasMoreElements() ? keys.nextElement() : null;
			
			if (key != null)
				saveCache(key);
			
			while (keys.hasMoreElements())
			{
				key = keys.nextElement();
				
				if (key != null)
					saveCache(key);
			}
		}
	}
	
	public final void addPending(List<Uri> uris)
	{
		synchronized (pending)
		{
			// Walking backwards while inserting at index 0 keeps the given order at the head of
			// the queue: [a, b, c] added to [x] gives [a, b, c, x].
			for (int i = uris.size() - 1; i >= 0; i--)
			{
				pending.add(0, uris.get(i));
			}
		}
		
		startThumbnailing();
	}
	
	public final void enqueue(Uri uri)
	{
		synchronized (pending)
		{
			// The newest uri goes to the front and is processed next.
			pending.add(0, uri);
		}
		
		startThumbnailing();
	}
	
	private void startThumbnailing()
	{
		// At most one thumbnail thread runs at a time; the thread clears running when the queue is
		// empty.
		if (running == false && pending.size() > 0)
		{
			running = true;
			
			ThumbnailThread thread = new ThumbnailThread(this);
	        thread.setPriority(Thread.MIN_PRIORITY + 1);
	        thread.start();
		}
	}
	
	/**
	 * Returns true when the specified uri is in the playlist, false otherwise.
	 * 
	 * @param uri An Uri in the playlist.
	 * @return True when the specified uri is in the playlist, false otherwise.
	 */
	public final boolean isInPlaylist(Uri uri)
	{
		synchronized (playlist)
		{
			for (Uri u : playlist)
			{
				if (TextUtils.equals(uri.toString(), u.toString()))
					return true;
			}
			
			return false;
		}
	}
	
	/**
	 * Removes a listener from the listener list.
	 * 
	 * @param listener The listener to remove.
	 */
	public final void removeListener(MediaListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}
	
	/**
	 * Get the MediaItem for the specified uri.
	 * 
	 * @param uri An Uri that uniquely identifies a media item.
	 */
	public final MediaItem getEntry(Uri uri)
	{
		String host = uri.getHost();
		String path = uri.getPath();
		
		// File uris are all indexed under "localhost", by their full path.
		if ("file".equalsIgnoreCase(uri.getScheme()))
		{
			host = "localhost";
		}
		
		FileType type = BackupSettings.getFileType(path);
		
		if (type != FileType.Audio && 
			type != FileType.Picture && type != FileType.Video)
		{
			return null;
		}
		
		synchronized (this.mediaByHost)
		{
			Hashtable<String,List<MediaItem>> hosted = null;
			
			if (mediaByHost.containsKey(host))
				hosted = mediaByHost.get(host);
			else
			{
				hosted = new Hashtable<String,List<MediaItem>>();
				mediaByHost.put(host, hosted);
			}
			
			String key = null;
			
			if (type == FileType.Audio)
				key = "METADATA_KEY_AUDIO";
			if (type == FileType.Video)
				key = "METADATA_KEY_VIDEO";
			if (type == FileType.Picture)
				key = "METADATA_KEY_PICTURE";
			
			
			List<MediaItem> items = null;
			
			if (hosted.containsKey(key))
				items = hosted.get(key);
			else
			{
				items = new ArrayList<MediaItem>();
				
				hosted.put(key, items);
			}
			
			MediaItem item = null;
			
			// Find the matching entry.
			for (int i = 0; i < items.size(); i++)
			{
				item = items.get(i);
				
				// An existing entry gets the caller's uri. Otherwise a new unselected entry is
				// added, so for media types this never returns null.
				if (TextUtils.equals(path, item.path))
				{
					item.uri = uri;
					break;
				}
				
				item = null;
			}
			
			if (item == null)
			{
				// Create it if not found.
				item = new MediaItem();
                item.path = path;
                item.uri = uri;
                item.selected = false;
                
    			items.add(item);
			}

			return item;
		}
	}
	
	/**
	 * Gets the playlist.
	 * 
	 * @return The playlist.
	 */
	public final List<Uri> getPlaylist()
	{
		// This is the live list; changes made by callers are what savePlaylist writes.
		return playlist;
	}
	
	/**
	 * Starts the background scan unless one is running.
	 */
	public final void startScan()
	{
		// Only MediaScanner resets scanning, when it finishes, so one scan runs at a time.
		if (scanning == false)
		{
			scanning = true;
			scanner = new MediaScanner(this);
			scanner.start();
		}
	}
}
