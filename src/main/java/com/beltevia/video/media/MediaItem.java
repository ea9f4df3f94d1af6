/*
 * Holds one media file's path, size, date, dimensions, tags and selection flag, writes it to and
 * reads it from a data stream, and orders items by the shared sort mode in BackupSettings. The
 * stream constructor must read the fields in exactly the order write emits them. If one side
 * changes without the other, every later item in the stream is misread.
 */
package com.beltevia.video.media;

import android.net.Uri;

import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.SortMode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public final class MediaItem implements Comparable {
	public boolean selected;
	public String path, title, artist, album;
	public Uri uri;
	public Date modified;
	public long size;
	public float ratio;
	public int width, height;
	
	public MediaItem() {
	}
	
	/**
	 * A stored date of zero or less leaves modified null, and any select byte other than 1 leaves
	 * selected false.
	 */
	public MediaItem(DataInputStream in) throws IOException {
		path = in.readUTF();
		size = in.readLong();

		long dateLong = in.readLong();
		if (dateLong > 0) {
			modified = new Date(dateLong);
		} //if

		width = in.readInt();
		height = in.readInt();
		ratio = in.readFloat();
		byte select = in.readByte();
		if (select == 1) {
			selected = true;
		} //if
		title = in.readUTF();
		artist = in.readUTF();
		album = in.readUTF();
	}

	/**
	 * Name mode compares file names ignoring case. Size mode puts larger files first. Date mode
	 * puts older files first and dated items before undated ones. Type mode compares lowercased
	 * extensions. Any other mode gives 0.
	 */
	public final int compareWith(MediaItem b) {
		MediaItem a = this; 
		int result = -1;

		int sortType = BackupSettings.getInstance().sortMode;
		String aFileName = BackupSettings.getFileName(a.path);
		String bFileName = BackupSettings.getFileName(b.path);
		
	    if (sortType == SortMode.NAME) {
	    	result = aFileName.compareToIgnoreCase(bFileName);
	    } else {
	    	// Equal sizes do not return here; they fall through to the else branch below, which
	    	// sets the result to 0.
	    	if (sortType == SortMode.SIZE) {
	    		if (a.size > b.size) {
	    			result = -1;
	    			return result;
	    		}
	    		else if (a.size < b.size) {
	    			result = 1;
	    			return result;
	    		} //if
	    	} //if
	    	
	    	if (sortType == SortMode.DATE) {
	    		if (a.modified != null && b.modified != null) {
	    			result = a.modified.compareTo(b.modified);
	    		} else
	    		if (a.modified == null) {
	    			// When b has no date and a has one, result keeps its initial -1, so a sorts
	    			// first.
	    			result = 1;
	    		} //if
	    	} else {
	    		result = 0;
	    	} //if

	    	if (sortType == SortMode.TYPE) {
	    		String aFileExtension = BackupSettings.getFileExtension(aFileName);
	    		String bFileExtension = BackupSettings.getFileExtension(bFileName);
	    		result = aFileExtension.toLowerCase().compareTo(bFileExtension.toLowerCase());
	    	} //if
	    } //if
    	
    	return result;
	}
	
	/**
	 * Null strings are replaced with empty strings in this object itself before writing, because
	 * writeUTF rejects null. A null date is written as 0, which the reading constructor turns back
	 * into null.
	 */
	public final void write(DataOutputStream out) throws IOException {
		if (path == null) {
			path = "";
		} //if
		if (title == null) {
			title = "";
		} //if
		if (artist == null) {
			artist = "";
		} //if
		if (album == null) {
			album = "";
		} //if

		out.writeUTF(path);
		out.writeLong(size);
		out.writeLong(modified != null ? modified.getTime() : 0);
		out.writeInt(width);
		out.writeInt(height);
		out.writeFloat(ratio);
		out.writeByte((byte) (selected ? 1 : 0));
		out.writeUTF(title);
		out.writeUTF(artist);
		out.writeUTF(album);
	}
	
	public final int compareTo(Object o) {
		return compareWith((MediaItem) o);
	}
}
