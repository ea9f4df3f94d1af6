/*
 * Plain holder whose public fields are filled after construction. Only controller, the
 * BackupManager passed in, is fixed.
 */
package com.beltevia.mlwg3.backup;

import android.net.Uri;

/**
 * One camera file queued for copy: source, content fingerprint and byte length.
 */
final class CameraBackupEntry {

	public Uri uri;
	public String hash;
	public long size;

	final BackupManager controller;

	CameraBackupEntry(BackupManager controller) {
		this.controller = controller;
	}
}
