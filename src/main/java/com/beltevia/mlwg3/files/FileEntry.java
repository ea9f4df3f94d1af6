/*
 * Describes one directory listing entry, with size, dates, hidden flag and volume space. Entries
 * sort by the mode stored in BackupSettings, so sorting builds the settings instance on first use.
 */
package com.beltevia.mlwg3.files;

import java.util.Date;

public final class FileEntry implements Comparable {
	public String name;
	public long size;
	public boolean isDirectory;
	public Date modified;
	public Date created;
	public boolean hidden;
	public long totalSpace;
	public long freeSpace;
	public Object tag;
	
	/**
	 * Order follows BackupSettings.sortMode, read on every call, so the mode must not change
	 * during a sort. Directories come first in name mode and after the files in size and type modes.
	 */
	public final int compareEntries(FileEntry other) {
		// -1 is the default result, so an entry with a date sorts before one without in date mode;
		// directories are not separated from files in that mode.
		int result = -1;
		int sortMode = BackupSettings.getInstance().sortMode;
		if (sortMode == SortMode.NAME) {
			if (this.isDirectory == other.isDirectory)
				result = this.name.compareToIgnoreCase(other.name);
			else if (!this.isDirectory)
				result = 1;
		} else {
			if (sortMode == SortMode.SIZE) {
				// In size mode directories compare by name, files run from largest to smallest,
				// and equal sizes reach the final branch and give 0.
				if (this.isDirectory == other.isDirectory) {
					if (this.isDirectory)
						return this.name.compareToIgnoreCase(other.name);
					if (this.size > other.size)
						return result;
					if (this.size < other.size)
						return 1;
				} else {
					if (this.isDirectory)
						result = 1;
					return result;
				}
			}
			if (sortMode == SortMode.DATE) {
				if (this.modified != null && other.modified != null)
					result = this.modified.compareTo(other.modified);
				else if (this.modified == null)
					result = other.modified == null ? 0 : 1;
			} else if (sortMode == SortMode.TYPE) {
				// In type mode directories compare case-sensitively by name and files by
				// extension; an unknown mode gives 0.
				if (this.isDirectory == other.isDirectory)
					if (this.isDirectory)
						result = this.name.compareTo(other.name);
					else {
						String extension = BackupSettings.getFileExtension(this.name).toLowerCase();
						String otherExtension = BackupSettings.getFileExtension(other.name).toLowerCase();
						return extension.compareTo(otherExtension);
					}
				else {
					if (this.isDirectory)
						result = 1;
					return result;
				}
			} else
				result = 0;
		}
		return result;
	}

	@Override
	public final int compareTo(Object another) {
		// A non-FileEntry argument throws ClassCastException.
		return compareEntries((FileEntry) another);
	}

}
