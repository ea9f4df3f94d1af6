/*
 * Coordinates backup and restore tasks for three media types (1 camera, 2 contacts, 3 calendar)
 * and the screens that show them. Each show method, called from a host fragment, remembers that
 * host. It then either reopens a detail screen for a running task or opens a file explorer so a
 * location can be chosen. Each backup or restore method marks a task running, brings up its detail
 * screen and starts the task on the chosen Uri. Tasks report through postMessage, whose handler
 * passes every update to the registered listeners under the manager's lock.
 */
package com.beltevia.mlwg3.backup;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.beltevia.mlwg3.explorer.FileExplorerFragment;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

@SuppressWarnings("unused")
public final class BackupManager {
    /**
     * Done flags, one per media type and direction; the start methods reset the matching one to
     * false when its task starts.
     */
    public boolean cameraRestoreDone;
    public boolean contactRestoreDone;
    public boolean calendarRestoreDone;
    public boolean cameraDone;
    public boolean contactDone;
    public boolean calendarDone;
    /**
     * Running flags. Each media type runs at most one task at a time, because every start method
     * checks both its backup flag and its restore flag. The show methods read the same flags to
     * choose between a detail screen and an explorer.
     */
    public boolean cameraRestoreRunning;
    public boolean contactRestoreRunning;
    public boolean calendarRestoreRunning;
    public boolean cameraBackupRunning;
    public boolean contactBackupRunning;
    public boolean calendarBackupRunning;
    /**
     * Set by each show method and read by the start methods for navigation, so one of the show
     * methods has to run before any start method.
     */
    BaseFragment host;
    static BackupManager instance;
    public boolean paused;
    /**
     * A semaphore that setPaused releases on resume; it may be null, which setPaused checks first.
     */
    Semaphore gate;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the manager, and listener callbacks run on that thread.
     */
    Handler handler = new BackupMessageHandler(this);
    /**
     * Guarded by the manager's monitor: add and remove lock this, and the handler locks
     * BackupManager.instance, which is the same object.
     */
    List<BackupListener> listeners = new ArrayList<BackupListener>();

    private BackupManager() {
    }

    public static BackupManager getInstance() {
        // Creates the single shared instance on first use; every later caller gets the same object
        // with its flags, host and listeners.
        if (instance == null) {
            instance = new BackupManager();
        }
        return instance;
    }

    // Hands a task update over to the handler, which notifies the listeners.
    static void postMessage(BackupManager manager, int type, int what, String text, int progress) {
        // arg1 packs the task: the low nibble is the media type and 0xf0 marks a restore. A
        // contact restore at half progress is type 0xF2, what 256 and progress 5000. what 256 is
        // progress, 257 is finished and 258 is started.
        Message message = new Message();
        message.what = what;
        message.arg1 = type;
        message.arg2 = progress;
        message.obj = text;
        // sendMessage queues the message on the handler's looper, so a task on any thread can
        // report while the listeners, which change views, run on the handler's thread.
        manager.handler.sendMessage(message);
    }

    public final void showCameraRestore(BaseFragment host) {
        this.host = host;
        FragmentManager manager = host.getFragmentManager();
        // Searches the back stack from the bottom for the camera restore detail screen, and only
        // the first match counts. If that screen sits below the top, popping to its tag with flag
        // 0 removes everything above it but keeps it.
        int count = manager.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            Fragment found = manager.findFragmentByTag(manager.getBackStackEntryAt(i).getName());
            if (found instanceof BackupDetailFragment) {
                BackupDetailFragment backupDetailFragment = (BackupDetailFragment) found;
                if (backupDetailFragment.mediaType == 1 && !backupDetailFragment.isBackup) {
                    // count > i + 1 holds only when entries lie above the found screen.
                    if (count > i + 1) {
                        manager.popBackStack(backupDetailFragment.getTag(), 0);
                    }
                    break;
                }
            }
        }
        // When either camera task runs, a fresh detail screen is pushed whose direction follows
        // cameraBackupRunning, so opening restore while a camera backup runs shows backup
        // progress. Otherwise a file explorer opens with the value 258.
        if (cameraRestoreRunning || cameraBackupRunning) {
            BackupDetailFragment backupDetailFragment = new BackupDetailFragment();
            backupDetailFragment.configure(1, cameraBackupRunning);
            host.navigateTo(backupDetailFragment);
        } else {
            host.navigateTo(new FileExplorerFragment(null, 258));
        }
    }

    public final void showCameraBackup(BaseFragment host, boolean useSavedUri) {
        this.host = host;
        FragmentManager manager = host.getFragmentManager();
        int count = manager.getBackStackEntryCount();
        // Same back stack search as showCameraRestore, this time for the camera backup screen.
        for (int i = 0; i < count; i++) {
            Fragment found = manager.findFragmentByTag(manager.getBackStackEntryAt(i).getName());
            if (found instanceof BackupDetailFragment) {
                BackupDetailFragment backupDetailFragment = (BackupDetailFragment) found;
                if (backupDetailFragment.mediaType == 1 && backupDetailFragment.isBackup) {
                    if (count > i + 1) {
                        manager.popBackStack(backupDetailFragment.getTag(), 0);
                    }
                    break;
                }
            }
        }
        if (cameraRestoreRunning || cameraBackupRunning) {
            BackupDetailFragment backupDetailFragment = new BackupDetailFragment();
            backupDetailFragment.configure(1, cameraBackupRunning);
            host.navigateTo(backupDetailFragment);
        } else {
            // With useSavedUri, no screen is pushed here. The camera roll Uri saved in
            // BackupSettings goes to a BackupExistsTask whose flags are 18 | 2048, which is 2066.
            if (useSavedUri) {
                Uri cameraRoll = BackupSettings.getInstance().cameraRollUri;
                BackupExistsTask task = new BackupExistsTask(this, (byte) 0);
                task.flags = 18 | 2048;
                FileUtils.executeUriTask(task, cameraRoll);
            } else {
                FileExplorerFragment fragment = new FileExplorerFragment(null, 18);
                host.navigateTo(fragment);
            }
        }
    }

    public final void showContactBackup(BaseFragment host) {
        this.host = host;
        FragmentManager manager = host.getFragmentManager();
        int count = manager.getBackStackEntryCount();
        // Same pattern for the contact backup screen, with media type 2 and explorer value 34.
        for (int i = 0; i < count; i++) {
            Fragment found = manager.findFragmentByTag(manager.getBackStackEntryAt(i).getName());
            if (found instanceof BackupDetailFragment) {
                BackupDetailFragment backupDetailFragment = (BackupDetailFragment) found;
                if (backupDetailFragment.mediaType == 2 && backupDetailFragment.isBackup) {
                    if (count > i + 1) {
                        manager.popBackStack(backupDetailFragment.getTag(), 0);
                    }
                    break;
                }
            }
        }
        if (contactRestoreRunning || contactBackupRunning) {
            BackupDetailFragment backupDetailFragment = new BackupDetailFragment();
            backupDetailFragment.configure(2, contactBackupRunning);
            host.navigateTo(backupDetailFragment);
        } else {
            host.navigateTo(new FileExplorerFragment(null, 34));
        }
    }

    public final void showCalendarBackup(BaseFragment host) {
        this.host = host;
        FragmentManager manager = host.getFragmentManager();
        int count = manager.getBackStackEntryCount();
        // Same pattern for the calendar backup screen, with media type 3 and explorer value 66.
        for (int i = 0; i < count; i++) {
            Fragment found = manager.findFragmentByTag(manager.getBackStackEntryAt(i).getName());
            if (found instanceof BackupDetailFragment) {
                BackupDetailFragment backupDetailFragment = (BackupDetailFragment) found;
                if (backupDetailFragment.mediaType == 3 && backupDetailFragment.isBackup) {
                    if (count > i + 1) {
                        manager.popBackStack(backupDetailFragment.getTag(), 0);
                    }
                    break;
                }
            }
        }
        if (calendarRestoreRunning || calendarBackupRunning) {
            BackupDetailFragment backupDetailFragment = new BackupDetailFragment();
            backupDetailFragment.configure(3, calendarBackupRunning);
            host.navigateTo(backupDetailFragment);
        } else {
            host.navigateTo(new FileExplorerFragment(null, 66));
        }
    }

    public final void showContactRestore(BaseFragment host) {
        this.host = host;
        FragmentManager manager = host.getFragmentManager();
        int count = manager.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            Fragment found = manager.findFragmentByTag(manager.getBackStackEntryAt(i).getName());
            if (found instanceof BackupDetailFragment) {
                BackupDetailFragment backupDetailFragment = (BackupDetailFragment) found;
                if (backupDetailFragment.mediaType == 2 && !backupDetailFragment.isBackup) {
                    if (count > i + 1) {
                        manager.popBackStack(backupDetailFragment.getTag(), 0);
                    }
                    break;
                }
            }
        }
        // As in showCameraRestore, the pushed screen's direction follows contactBackupRunning, not
        // the restore entry point; the explorer value is 514.
        if (contactRestoreRunning || contactBackupRunning) {
            BackupDetailFragment backupDetailFragment = new BackupDetailFragment();
            backupDetailFragment.configure(2, contactBackupRunning);
            host.navigateTo(backupDetailFragment);
        } else {
            host.navigateTo(new FileExplorerFragment(null, 514));
        }
    }

    public final void showCalendarRestore(BaseFragment host) {
        this.host = host;
        FragmentManager manager = host.getFragmentManager();
        int count = manager.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            Fragment found = manager.findFragmentByTag(manager.getBackStackEntryAt(i).getName());
            if (found instanceof BackupDetailFragment) {
                BackupDetailFragment backupDetailFragment = (BackupDetailFragment) found;
                if (backupDetailFragment.mediaType == 3 && !backupDetailFragment.isBackup) {
                    if (count > i + 1) {
                        manager.popBackStack(backupDetailFragment.getTag(), 0);
                    }
                    break;
                }
            }
        }
        // Calendar version of the same choice; the detail screen follows calendarBackupRunning and
        // the explorer value is 1026.
        if (calendarRestoreRunning || calendarBackupRunning) {
            BackupDetailFragment backupDetailFragment = new BackupDetailFragment();
            backupDetailFragment.configure(3, calendarBackupRunning);
            host.navigateTo(backupDetailFragment);
        } else {
            host.navigateTo(new FileExplorerFragment(null, 1026));
        }
    }

    public final void restoreCamera(Uri uri) {
        // Does nothing while either camera task runs, so a second call cannot start a parallel
        // task. Otherwise it marks the restore running and reuses an existing camera restore
        // detail screen by popping to it, or pushes a new one. Only then does it start
        // RestoreMediaTask on uri.
        if (!cameraRestoreRunning && !cameraBackupRunning) {
            cameraRestoreRunning = true;
            cameraRestoreDone = false;
            FragmentManager manager = host.getFragmentManager();
            int count = manager.getBackStackEntryCount();
            boolean started = false;
            for (int i = 0; i < count; i++) {
                Fragment found = manager.findFragmentByTag(manager.getBackStackEntryAt(i).getName());
                if (found instanceof BackupDetailFragment) {
                    BackupDetailFragment backupDetailFragment = (BackupDetailFragment) found;
                    if (backupDetailFragment.mediaType == 1 && !backupDetailFragment.isBackup) {
                        // started means a matching screen exists on the back stack, even when it
                        // is already on top and nothing is popped.
                        started = true;
                        if (count > i + 1) {
                            manager.popBackStack(backupDetailFragment.getTag(), 0);
                        }
                        break;
                    }
                }
            }
            if (!started) {
                BackupDetailFragment backupDetailFragment = new BackupDetailFragment();
                backupDetailFragment.configure(1, false);
                host.navigateTo(backupDetailFragment);
            }

            FileUtils.executeUriTask(new RestoreMediaTask(this, (byte) 0), uri);
        }
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
        // Only resuming touches the semaphore. With paused false and a gate present, one permit is
        // released so that a thread waiting in acquire can continue; pausing just stores the flag.
        if (!paused && gate != null) {
            gate.release();
        }
    }

    public final void restoreContacts(Uri uri) {
        // Same guard and screen handling as restoreCamera, for media type 2 with isBackup false,
        // then ContactsRestoreTask runs on uri.
        if (!contactRestoreRunning && !contactBackupRunning) {
            contactRestoreRunning = true;
            contactRestoreDone = false;
            FragmentManager manager = host.getFragmentManager();
            int count = manager.getBackStackEntryCount();
            boolean started = false;
            for (int i = 0; i < count; i++) {
                Fragment found = manager.findFragmentByTag(manager.getBackStackEntryAt(i).getName());
                if (found instanceof BackupDetailFragment) {
                    BackupDetailFragment backupDetailFragment = (BackupDetailFragment) found;
                    if (backupDetailFragment.mediaType == 2 && !backupDetailFragment.isBackup) {
                        started = true;
                        if (count > i + 1) {
                            manager.popBackStack(backupDetailFragment.getTag(), 0);
                        }
                        break;
                    }
                }
            }
            if (!started) {
                BackupDetailFragment backupDetailFragment = new BackupDetailFragment();
                backupDetailFragment.configure(2, false);
                host.navigateTo(backupDetailFragment);
            }

            FileUtils.executeUriTask(new ContactsRestoreTask(this, (byte) 0), uri);
        }
    }

    public final void restoreCalendar(Uri uri) {
        // Same steps for media type 3, ending with CalendarRestoreTask on uri.
        if (!calendarRestoreRunning && !calendarBackupRunning) {
            calendarRestoreRunning = true;
            calendarRestoreDone = false;
            FragmentManager manager = host.getFragmentManager();
            int count = manager.getBackStackEntryCount();
            boolean started = false;
            for (int i = 0; i < count; i++) {
                Fragment found = manager.findFragmentByTag(manager.getBackStackEntryAt(i).getName());
                if (found instanceof BackupDetailFragment) {
                    BackupDetailFragment backupDetailFragment = (BackupDetailFragment) found;
                    if (backupDetailFragment.mediaType == 3 && !backupDetailFragment.isBackup) {
                        started = true;
                        if (count > i + 1) {
                            manager.popBackStack(backupDetailFragment.getTag(), 0);
                        }
                        break;
                    }
                }
            }
            if (!started) {
                BackupDetailFragment backupDetailFragment = new BackupDetailFragment();
                backupDetailFragment.configure(3, false);
                host.navigateTo(backupDetailFragment);
            }

            FileUtils.executeUriTask(new CalendarRestoreTask(this, (byte) 0), uri);
        }
    }

    public final void backupCamera(Uri uri) {
        // Mirror of restoreCamera for the backup direction. It sets cameraBackupRunning, clears
        // cameraDone and looks for a camera detail screen with isBackup true before starting
        // CameraBackupTask.
        if (!cameraRestoreRunning && !cameraBackupRunning) {
            cameraBackupRunning = true;
            cameraDone = false;
            FragmentManager manager = host.getFragmentManager();
            int count = manager.getBackStackEntryCount();
            boolean started = false;
            for (int i = 0; i < count; i++) {
                Fragment found = manager.findFragmentByTag(manager.getBackStackEntryAt(i).getName());
                if (found instanceof BackupDetailFragment) {
                    BackupDetailFragment backupDetailFragment = (BackupDetailFragment) found;
                    if (backupDetailFragment.mediaType == 1 && backupDetailFragment.isBackup) {
                        started = true;
                        if (count > i + 1) {
                            manager.popBackStack(backupDetailFragment.getTag(), 0);
                        }
                        break;
                    }
                }
            }
            if (!started) {
                BackupDetailFragment backupDetailFragment = new BackupDetailFragment();
                backupDetailFragment.configure(1, true);
                host.navigateTo(backupDetailFragment);
            }

            FileUtils.executeUriTask(new CameraBackupTask(this, (byte) 0), uri);
        }
    }

    public final void backupContacts(Uri uri) {
        // Backup direction for contacts: it sets contactBackupRunning, clears contactDone and
        // reuses or pushes a contact detail screen with isBackup true.
        if (!contactRestoreRunning && !contactBackupRunning) {
            contactBackupRunning = true;
            contactDone = false;
            FragmentManager manager = host.getFragmentManager();
            int count = manager.getBackStackEntryCount();
            boolean started = false;
            for (int i = 0; i < count; i++) {
                Fragment found = manager.findFragmentByTag(manager.getBackStackEntryAt(i).getName());
                if (found instanceof BackupDetailFragment) {
                    BackupDetailFragment backupDetailFragment = (BackupDetailFragment) found;
                    if (backupDetailFragment.mediaType == 2 && backupDetailFragment.isBackup) {
                        started = true;
                        if (count > i + 1) {
                            manager.popBackStack(backupDetailFragment.getTag(), 0);
                        }
                        break;
                    }
                }
            }
            if (!started) {
                BackupDetailFragment backupDetailFragment = new BackupDetailFragment();
                backupDetailFragment.configure(2, true);
                host.navigateTo(backupDetailFragment);
            }

            FileUtils.executeUriTask(new ContactsBackupTask(this, (byte) 0), uri);
        }
    }

    public final void backupCalendar(Uri uri) {
        // Backup direction for calendar: it sets calendarBackupRunning, clears calendarDone and
        // reuses or pushes a calendar detail screen with isBackup true.
        if (!calendarRestoreRunning && !calendarBackupRunning) {
            calendarBackupRunning = true;
            calendarDone = false;
            FragmentManager manager = host.getFragmentManager();
            int count = manager.getBackStackEntryCount();
            boolean started = false;
            for (int i = 0; i < count; i++) {
                Fragment found = manager.findFragmentByTag(manager.getBackStackEntryAt(i).getName());
                if (found instanceof BackupDetailFragment) {
                    BackupDetailFragment backupDetailFragment = (BackupDetailFragment) found;
                    if (backupDetailFragment.mediaType == 3 && backupDetailFragment.isBackup) {
                        started = true;
                        if (count > i + 1) {
                            manager.popBackStack(backupDetailFragment.getTag(), 0);
                        }
                        break;
                    }
                }
            }
            if (!started) {
                BackupDetailFragment backupDetailFragment = new BackupDetailFragment();
                backupDetailFragment.configure(3, true);
                host.navigateTo(backupDetailFragment);
            }

            FileUtils.executeUriTask(new CalendarBackupTask(this, (byte) 0), uri);
        }
    }

    public final void addListener(BackupListener backupListener) {
        synchronized (this) {
            listeners.add(backupListener);
        }
    }

    public final void removeListener(BackupListener backupListener) {
        // Removing a listener that is not in the list leaves the list unchanged; the detail
        // fragment removes itself in onPause.
        synchronized (this) {
            listeners.remove(backupListener);
        }
    }
}
