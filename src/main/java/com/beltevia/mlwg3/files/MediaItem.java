/*
 * Describes a storage location by label, free and total space, checked state, rank, URI and file
 * children; items sort in ascending rank.
 */
package com.beltevia.mlwg3.files;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class MediaItem implements Comparable
{
	public String label;
	public long freeSpace;
	public long totalSpace;
	public boolean checked;
	public int rank;
	public Uri uri;

	public List<FileEntry> children;

	public MediaItem()
	{
		children = new ArrayList<FileEntry>();
	}

	@Override
	public int compareTo(Object o)
	{
		int lhs = rank - 1;
		int rhs = ((MediaItem) o).rank - 1;
		return lhs < rhs ? -1 : (lhs > rhs ? 1 : 0);
	}
}
