package com.beltevia.mlwg3.backup;

/**
 * Callbacks for backup progress, running state and completion.
 */
public interface BackupListener {

	public abstract void updateProgress(int paramInt1, boolean paramBoolean,
			String paramString, int paramInt2);

	public abstract void setTaskRunning(int paramInt, boolean paramBoolean);

	public abstract void onComplete();
}
