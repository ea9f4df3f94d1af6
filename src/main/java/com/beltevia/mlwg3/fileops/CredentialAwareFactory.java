/*
 * Implements the Gateway callbacks: query and queryRange turn raw listing data into FileEntry
 * objects, and accept fills a HostRecord's credentials by asking the user for a password. accept
 * posts a message to PasswordDialogHandler, then blocks on passwordLatch until
 * PasswordDialogCallback stores password or sets cancelled and releases the latch. Each accept
 * call resets cancelled and the latch first, because these fields persist between calls.
 */
package com.beltevia.mlwg3.fileops;

import android.os.Handler;
import android.os.Looper;

import com.app.net.Gateway;
import com.app.net.HostRecord;
import com.beltevia.mlwg3.files.FileEntry;
import com.beltevia.mlwg3.files.FileUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

public final class CredentialAwareFactory implements Gateway {

    private Handler handler;
    String password;
    boolean cancelled;
    Semaphore passwordLatch;

    public CredentialAwareFactory() {
        // The handler takes the looper of the thread running this constructor, so accept must run
        // on another thread, or its acquire would block the thread that has to show the dialog.
        handler = new PasswordDialogHandler(this);
        cancelled = false;
        passwordLatch = null;
        Looper.getMainLooper();
        Looper.myLooper();
    }

    public static List<FileEntry> toItemList(List<Object> list) {
        List<FileEntry> items = new ArrayList<FileEntry>();
        for (Object object : list) {
            FileEntry item = (FileEntry) object;
            items.add(item);
        }
        return items;
    }

    @Override
    public final Object query(String name, int flags, long size, Date created, Date modified) {
        FileEntry entry = new FileEntry();
        entry.name = name;
        entry.created = created;
        entry.modified = modified;
        entry.size = size;
        entry.isDirectory = FileUtils.hasFlag(flags, 16);
        entry.hidden = FileUtils.hasFlag(flags, 2);
        return entry;
    }

    @Override
    public final Object queryRange(String name, long from, long to) {
        FileEntry entry = new FileEntry();
        entry.name = name;
        entry.totalSpace = from;
        entry.freeSpace = to;
        entry.isDirectory = true;
        return entry;
    }

    @Override
    public final boolean accept(HostRecord record) {
        cancelled = false;
        record.domain = "";
        record.user = "admin";
        // Zero permits makes acquire wait for one release from the dialog callback.
        passwordLatch = new Semaphore(0);
        // Ask for the password on the main thread and block until the dialog answers.
        handler.sendEmptyMessage(4097);
        try {
            passwordLatch.acquire();
            if (cancelled) return false;
            record.password = password;
        } catch (Exception ex) {
            // ignore
        }
        return true;
    }

}
