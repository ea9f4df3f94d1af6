/*
 * Runnable that asks the storage view for a fresh layout pass when run.
 */
package com.beltevia.mlwg3.view;

final class LayoutRunnable implements Runnable {
    final StorageInfoView view;

    LayoutRunnable(StorageInfoView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.requestLayout();
    }
}
