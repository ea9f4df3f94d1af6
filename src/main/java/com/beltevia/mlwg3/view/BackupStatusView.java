/*
 * Image view that shows a backup icon and, one second after construction, posts a
 * BackupIconBlinker built with this view onto its own message queue. The package-visible running
 * and active flags hold state that other code in this package can read; setRunning is the public
 * way to change running.
 */
package com.beltevia.mlwg3.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.beltevia.mlwg3.R;

public class BackupStatusView extends ImageView {

    public BackupStatusView(Context context) {
        super(context);
        startBackupAnimation();
    }

    public BackupStatusView(Context context, AttributeSet attr) {
        super(context, attr);
        startBackupAnimation();
    }

    public BackupStatusView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        startBackupAnimation();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BackupStatusView(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes) {
        super(context, attr, defStyleAttr, defStyleRes);
        startBackupAnimation();
    }

    /**
     * Every constructor calls this after super returns, so the blinker field initializer has
     * already run and the posted runnable is not null; running is reset to false before the first
     * post.
     */
    private void startBackupAnimation() {
        setImageResource(R.drawable.b1_backup_2);
        running = false;
        postDelayed(blinker, 1000);
    }

    /**
     * One runnable per view, holding a reference to it; startBackupAnimation queues it with a 1000
     * ms delay.
     */
    Runnable blinker = new BackupIconBlinker(this);

    public final void setRunning(boolean running) {
        this.running = running;
    }

    boolean running;

    boolean active = false;
}
