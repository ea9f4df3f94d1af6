/*
 * Alternates the backup view's icon once per second. On an active phase it shows one drawable,
 * otherwise one of two others chosen by the view's running flag; it then flips active and reposts
 * the view's blinker.
 */
package com.beltevia.mlwg3.view;

import com.beltevia.mlwg3.R;

final class BackupIconBlinker implements Runnable {

    final BackupStatusView view;

    BackupIconBlinker(BackupStatusView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        if(view.active) {
            view.setImageResource(R.drawable.b1_backup_2);
        } else  {
            if(view.running) {
                view.setImageResource(R.drawable.b1_backup_3);
            } else {
                view.setImageResource(R.drawable.b1_backup_1);
            }
        }
        view.active = !view.active;
        // The fixed 1000 ms delay sets the blink period.
        view.postDelayed(view.blinker, 1000);
    }

}
