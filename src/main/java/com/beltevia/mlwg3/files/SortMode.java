/*
 * Int constants 0 to 3, so NAME (0) is the value an int field holds before anything is assigned to
 * it.
 */
package com.beltevia.mlwg3.files;

/**
 * Sort orders of file and media lists (BackupSettings.sortMode); the values are the sort dialog's ids.
 */
public final class SortMode {
	public static final int NAME = 0;
	public static final int DATE = 1;
	public static final int SIZE = 2;
	public static final int TYPE = 3;

	private SortMode() {
	}
}
