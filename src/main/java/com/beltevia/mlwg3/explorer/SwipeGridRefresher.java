/*
 * Runnable that calls updateColumns on its SwipeGridView, so the column update can be posted.
 */
package com.beltevia.mlwg3.explorer;

class SwipeGridRefresher implements Runnable {
    final SwipeGridView view;

    SwipeGridRefresher(SwipeGridView view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.updateColumns();
    }
}
