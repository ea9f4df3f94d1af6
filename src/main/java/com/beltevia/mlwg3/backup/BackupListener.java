package com.beltevia.mlwg3.backup;

/**
 * Callbacks for a backup or restore task: its start, its progress and its end.
 */
public interface BackupListener {

	void updateProgress(int mediaType, boolean restore,
			String text, int progress);

	void onTaskFinished(int mediaType, boolean restore);

	void onTaskStarted();
}
