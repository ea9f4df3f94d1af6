/*
 * Int ranks for storage kinds, plus aliases that reuse the same values. USB slots take 1 to 10,
 * SD_CARD 11, INTERNAL 12 and OFFLINE 13, so sorting by rank puts USB first and the phone last.
 */
package com.beltevia.mlwg3.files;

/**
 * Storage ranks (MediaItem.rank); storage lists are ordered by rank. USB ranks are 1..COUNT and are
 * labelled with their number, so every other rank lies above COUNT.
 */
public final class DeviceType {
	public static final int USB_1 = 1;
	public static final int USB_2 = 2;
	public static final int USB_3 = 3;
	public static final int USB_4 = 4;
	public static final int USB_5 = 5;
	public static final int USB_6 = 6;
	public static final int USB_7 = 7;
	public static final int USB_8 = 8;
	public static final int USB_9 = 9;
	public static final int USB_10 = 10;
	public static final int USB = USB_1;
	public static final int COUNT = 10;
	public static final int SD_CARD = 11;
	public static final int INTERNAL = 12;
	/**
	 * MLW_DRIVE and INTERNAL are both 12, so either name matches the same storage.
	 */
	public static final int MLW_DRIVE = INTERNAL;
	/** The phone's own storage. */
	public static final int OFFLINE = 13;
	/** The browser's root lists the drive's storages only. */
	public static final int LAST_VISIBLE = INTERNAL;
	/** The phone is no place to back up to or restore from. */
	public static final int PICKER_EXCLUDED = OFFLINE;
	/**
	 * USB_1 (1), the lowest rank.
	 */
	public static final int DEFAULT = USB;

	private DeviceType() {
	}

	/**
	 * Builds a new array on every call, so a caller may change it without affecting later calls;
	 * it lists 1 to 10 in order.
	 */
	public static int[] getUsbTypes() {
		return new int[] { USB_1, USB_2, USB_3, USB_4, USB_5, USB_6, USB_7, USB_8, USB_9, USB_10 };
	}
}
