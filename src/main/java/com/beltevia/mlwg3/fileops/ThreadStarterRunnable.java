package com.beltevia.mlwg3.fileops;

/**
 * Each run starts a new thread for owner.downloadTask, keeping it off the caller's thread.
 */
final class ThreadStarterRunnable implements Runnable {
    final FileActionManager owner;

    ThreadStarterRunnable(FileActionManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Thread thread = new Thread(owner.downloadTask);
        thread.start();
    }
}
