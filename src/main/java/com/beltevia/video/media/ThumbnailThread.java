/*
 * Drains MediaLibrary's pending uri list on a background thread, turning each picture uri into a
 * cached copy and a small thumbnail. Each pass reads the head of pending under its lock but
 * removes it only after the work is done, so enqueue and addPending can push new uris to the front
 * meanwhile; the loop ends when the list is empty. A cifs picture is first downloaded to a temp
 * file through SmbConnection, while a local file is read in place. The entry from
 * MediaLibrary.getEntry receives the decoded bounds, and a message with what 4096 is posted to
 * library.handler so listeners hear of the new thumbnail.
 */
package com.beltevia.video.media;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.app.net.SmbConnection;
import com.app.net.StatusFlags;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileType;
import com.beltevia.mlwg3.files.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

final class ThumbnailThread extends Thread
{
	/**
	 * The owning media library.
	 */
	final MediaLibrary library;
	
	/**
	 * Cached thumbnail size.
	 */
	final int thumbnailSize  = (int) (100.0 * BackupSettings.getInstance().density);
	
	/**
	 * False once creating a cache directory has failed.
	 */
	boolean dirReady = true;
	
	/**
	 * Scratch space given to BitmapFactory as inTempStorage for both full decodes; it is reused
	 * across iterations because only this thread uses it.
	 */
	byte[] decodeBuffer = new byte[32768];
	
	ThumbnailThread(MediaLibrary library)
	{
		this.library = library;
	}
	
	@Override
	public final void run()
	{
		// Held while the queue drains and released after the loop, once pending is empty.
		BackupSettings.keepAwake(true);
		
		// Transfer buffer for cifs reads, sized to the largest chunk asked of readFile.
		byte[] buffer = new byte[61440];
		
		while (library.pending.size() > 0)
		{
			Uri uri = null;
			
			synchronized(library.pending)
			{
				uri = library.pending.get(0);
			}
			
			boolean refreshNeeded = false;
			
			String scheme = uri.getScheme();
			
			boolean isFile = scheme.equalsIgnoreCase("file");
			
			BackupSettings.getInstance();
			
			String cachePath = BackupSettings.getCachePath(uri);
			
			FileType type = BackupSettings.getFileType(cachePath);
			
			BackupSettings.getInstance();
			
			String thumbPath = BackupSettings.getThumbnailPath(uri);
			
			if (type == FileType.Picture)
			{
				BackupSettings.getInstance();
				
				// One fixed temp name in the storage root that keeps the picture's extension; each
				// remote picture reuses it.
				String temp = BackupSettings.getStorageRoot() + 
					"/widrive_tempPhoto." + 
					BackupSettings.getFileExtension(uri.getLastPathSegment());
				
				String parent = new File(cachePath).getParent();
				
				File parentFolder = new File(parent);
				
				if (parentFolder.exists() == false)
				{
					// A failed mkdirs only clears dirReady; processing of this uri continues.
					if (parentFolder.mkdirs() == false && dirReady)
					{
						dirReady = false;
					}
				}
	
				File thumbFile = new File(thumbPath);
				
				try
				{		
					if (thumbFile.exists() == false)
					{
						String thumbFolder = thumbFile.getParent();
						
						// Below a fixed free-space threshold at the thumbnail folder, the cache is
						// cleaned and the cached copy's parent folder is created again.
						if (FileUtils.getAvailableSpace(thumbFolder) < 524288000L)
						{
							BackupSettings.getInstance().cleanCache();
							parentFolder.mkdirs();
						}
						
						long expectedSize = 0;
						long actualSize = 0;

						if (uri.getScheme().equalsIgnoreCase("cifs"))
						{
							File cacheFile = new File(temp);
							if (cacheFile.exists())
							{
								cacheFile.delete();
	                        	cacheFile.createNewFile();
							}
								
							FileOutputStream stream = new FileOutputStream(cacheFile);
							
							SmbConnection session = new SmbConnection();
							
							StatusFlags status = new StatusFlags();
							if (session.openFile(uri, status, false))
							{
								expectedSize = status.timestamp;
								actualSize = 0;
								
								// Reads chunks of at most 61440 bytes until expectedSize is
								// reached, and a negative result stops early: an expectedSize of
								// 150000 gives reads of 61440, 61440, then 27120.
								while (actualSize < expectedSize)
								{
									int want = 61440;
									
									if (expectedSize - actualSize < want)
										want = (int) (expectedSize - actualSize);
									
									int size = session.readFile(buffer, 0, want);
												
									if (size >= 0)
									{										
										actualSize += size;
										
										stream.write(buffer, 0, size);
									}
									else
										break;
								}
							}
							
							session.close();
							stream.flush();
							stream.close();
							
							// A short download leaves an empty temp file rather than a partial
							// one.
							if (actualSize != expectedSize)
							{
								cacheFile.delete();
								cacheFile.createNewFile();
							}
	                    }
						
						// Local files are read in place.
						if (isFile)
							temp = uri.getPath();
						
						FileInputStream picFile = new FileInputStream(new File(temp));
						
						android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
						// This pass reads only the dimensions, so the size check below runs before
						// any pixels are allocated.
						bounds.inJustDecodeBounds = true;
						android.graphics.BitmapFactory.decodeFileDescriptor(picFile.getFD(), null, bounds);
						picFile.close();
						picFile = null;
						
						android.graphics.Bitmap bitmap = null;
						
		                MediaItem entry = MediaLibrary.getInstance().getEntry(uri);
		                entry.width = bounds.outWidth;
		                entry.height = bounds.outHeight;
		                // Size is set from the download count only when it is unset; for local
		                // files expectedSize stays 0.
		                if (entry.size == 0)
		                	entry.size = expectedSize;
		                
		                entry.selected = true;
		                
						// A picture wider or taller than 2048 is decoded with a power-of-two
						// inSampleSize until its longer side fits: for 5000x3000, scale 2 leaves
						// 2500 (too big) and scale 4 leaves 1250, and that bitmap is written to
						// cachePath as JPEG at quality 80.
						if (bounds.outHeight > 2048 || bounds.outWidth > 2048)
						{								
							// Determine how much to scale down the image.
		                    int scale = 1;
		                    int maxDimension = Math.max(bounds.outHeight, bounds.outWidth);
		                    while (maxDimension / scale > 2048) 
		                    {
		                        scale *= 2;
		                    }
		                    
		                    // Decode with inSampleSize.
		                    android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options();
		                    opts.inJustDecodeBounds = false;
		                    opts.inSampleSize = scale;
		                    opts.inPurgeable = true;
		                    opts.inInputShareable = true;
		                    opts.inDither = false;
		                    opts.inTempStorage = decodeBuffer;
		                    
		                    File tempFile = new File(temp);
		                    picFile = new java.io.FileInputStream(tempFile);
		                    
		                    bitmap = android.graphics.BitmapFactory.decodeFileDescriptor(picFile.getFD(), null, opts);
		                    
		                    File scaledFile = new File(cachePath);
							if (scaledFile.exists())
								scaledFile.delete();
							scaledFile.createNewFile();
							
							java.io.FileOutputStream thumbnail = new java.io.FileOutputStream(scaledFile);
							
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80, thumbnail);
							thumbnail.flush();
							thumbnail.close();
						}
						else
						{					
							// Smaller pictures reach cachePath unchanged, local ones by copying
							// and remote ones by renaming the temp file.
							if (isFile)
							{
								BackupSettings.getInstance();
								BackupSettings.copyFile( uri.getPath(), cachePath);
							}
							else
							{					
								File tempFile = new File(temp);
								tempFile.renameTo(new File(cachePath));
							}
						}
						
						// With no downsampled bitmap, the copy at cachePath is decoded at full
						// size to feed the thumbnail.
						if (bitmap == null)
						{
							// Close the old stream.
							if (picFile != null)
								picFile.close();
							picFile = null;
	                    	
	                    	android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options();
		                    opts.inJustDecodeBounds = false;
		                    opts.inPurgeable = true;
		                    opts.inInputShareable = true;
		                    opts.inDither = false;
		                    opts.inTempStorage = decodeBuffer;
		                    
		                    File tempFile = new File(cachePath);
		                    picFile = new java.io.FileInputStream(tempFile);
		                    
		                    bitmap = android.graphics.BitmapFactory.decodeFileDescriptor(picFile.getFD(), null, opts);
	                    }
	                    
	                    // Save the scaled bitmap to the thumbnail folder.
						
						float scale = (float) thumbnailSize
							/ (float) Math.min(bitmap.getHeight(), bitmap.getWidth());
						
						// Scales so that the shorter side equals thumbnailSize (100 times
						// density): with density 2.0 and a 1250x750 bitmap, scale is 200/750 and
						// the thumbnail is about 333x200.
						android.graphics.Bitmap thumb = android.graphics.Bitmap.createScaledBitmap(bitmap, 
							(int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), false);
						
						File thumbnailFile = new File(thumbPath);
						if (thumbnailFile.exists())
							thumbnailFile.delete();
						thumbnailFile.createNewFile();
						
						java.io.FileOutputStream thumbnail = new java.io.FileOutputStream(thumbnailFile);
						
						// PNG is lossless, so the quality argument has no effect here.
						thumb.compress(Bitmap.CompressFormat.PNG, 80, thumbnail);
						thumbnail.flush();
						thumbnail.close();
						
						// Both bitmaps are recycled before the next uri so their pixel memory is
						// not held across iterations.
						if (!bitmap.isRecycled())
							bitmap.recycle();
						
						if (!thumb.isRecycled())
							thumb.recycle();
		                
		                System.gc();
						
		                if (picFile != null)
	                		picFile.close();
						
		                // Only a completed thumbnail leads to the listener message below.
		                refreshNeeded = true;
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}			
			
			if (type == FileType.Video)
			{
				TextUtils.equals("file", scheme);
			}
			
			if (refreshNeeded)
			{
				// Delivered on the handler's thread, where listeners receive onMediaCached with
				// this uri.
				android.os.Message msg = new android.os.Message();
				msg.what = 4096;
				msg.obj = uri;
				library.handler.sendMessage(msg);
			}
			
			synchronized(library.pending)
			{
				// Removes the first equal entry, which may be a copy pushed to the front again
				// while this uri was being processed.
				library.pending.remove(uri);
			}
		}
		
		// Clearing running lets the next enqueue or addPending start a new thread.
		library.running = false;
		BackupSettings.keepAwake(false);
	}
}
