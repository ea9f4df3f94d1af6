/*
 * Background worker that drains FileActionManager's queue of TransferState items, copying or
 * moving each item's source uris into its destination uri. For each source, run picks a routine by
 * scheme pair: cifs to file downloads, cifs to cifs goes through WebDavRequests, file to cifs
 * uploads, and file to file copies on disk. The worker reaches the UI only through Message codes
 * posted to owner.handler. It shares owner's mode, finished, semaphore, queuedItems and
 * currentItem fields with the rest of FileActionManager. When a target exists,
 * awaitOverwriteDecision posts a prompt and blocks the worker until the semaphore is released,
 * then the caller reads the choice from owner.mode.
 */
package com.beltevia.mlwg3.fileops;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.app.net.SmbConnection;
import com.app.net.StatusFlags;
import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileEntry;
import com.beltevia.mlwg3.files.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;

final class TransferRunnable implements Runnable {
    final FileActionManager owner;
    private DecimalFormat sizeFormat;

    TransferRunnable(FileActionManager owner) {
        this.owner = owner;
    }

    /**
     * Returns early as soon as the listing holds any non-directory entry. Only a listing made
     * entirely of folders, or an empty one, reaches deleteEntry on uri.
     */
    private static void deleteEmptyFolder(Uri uri) {
        SmbConnection conn = new SmbConnection();
        ArrayList<Object> items = new ArrayList<Object>();
        conn.listUri(uri, items, true);
        for (FileEntry file : CredentialAwareFactory.toItemList(items)) {
            if (file.isDirectory) {
                continue;
            }
            return;
        }
        conn.deleteEntry(uri);
    }//deleteEmptyFolder

    /**
     * Posts the live TransferState object with code 200, so the handler reads its current fields
     * rather than a copy.
     */
    private void notifyProgress(TransferState item) {
        Message msg = new Message();
        msg.obj = item;
        msg.what = 200;
        owner.handler.sendMessage(msg);
    }

    /**
     * Adds entries depth-first with each folder before its contents, so a walk over the list meets
     * every folder before the files inside it; copyLocalToLocal relies on that when it creates
     * folders ahead of files.
     */
    private void collectFiles(File root, List<File> paths) {
        for (File file : root.listFiles()) {
            paths.add(file);
            if (file.isDirectory()) {
                collectFiles(file, paths);
            }
        }
    }

    /**
     * Returns true only when free space strictly exceeds space, e.g. exactly 500 free bytes for a
     * 500-byte file fails. A scheme other than file or cifs counts as no space. Every failure
     * posts code 800 with destUri.
     */
    private boolean checkSpace(Uri destUri, long space) {
        boolean hasSpace = false;
        String destType = destUri.getScheme();

        if (TextUtils.equals(destType, "file")) {
            hasSpace = FileUtils.getAvailableSpace(destUri.getPath()) > space;
        }

        if (TextUtils.equals(destType, "cifs")) {
            SmbConnection conn = new SmbConnection();
            // For cifs, the free figure compared is the entry's freeSpace field.
            FileEntry file = (FileEntry) conn.findEntry(destUri);
            conn.close();
            hasSpace = file.freeSpace > space;
        }

        if (!hasSpace) {
            Message msg = new Message();
            msg.what = 800;
            msg.obj = destUri;
            owner.handler.sendMessage(msg);
        }
        return hasSpace;
    }

    /**
     * Downloads one cifs uri into the local folder destUri, recursing into folders by listing them
     * and calling itself per child. Skips and completed folders return true, while a plain file
     * reaches the final return false even after a full copy; no caller in this class reads the
     * value.
     */
    private boolean downloadFile(Uri sourceUri, Uri destUri, TransferState item) {
        try {
            // Reads move at most 60 KB, which is 61440 bytes, per call.
            int bufSize = 60 * 1024;
            Resources res = BackupSettings.getApp().getResources();
            String titleHint = res.getString(R.string.transferring);
            if (titleHint != null) {
                titleHint.length();
            }
            String sourcePath = sourceUri.getPath();
            // A trailing slash on the source path marks a folder; filepathUri is where the item
            // would land inside destUri, used for the overwrite prompt and as the file target.
            boolean isDirectory = sourcePath.endsWith("/");
            String filename = BackupSettings.getFileName(sourceUri.getPath());
            Uri filepathUri = BackupSettings.buildUri(destUri, filename, isDirectory);

            File target;
            if (isDirectory) {
                target = new File(destUri.getPath() + "/" + filename);
                if (target.exists()) {
                    // SKIP_ALL and OVERWRITE_ALL persist for the rest of the queued item, because
                    // run() resets mode to NONE only per item. SKIP and OVERWRITE are reset to
                    // NONE after one use.
                    if (owner.mode == OverwriteMode.SKIP_ALL) {
                        return true;
                    }
                    if (owner.mode != OverwriteMode.OVERWRITE_ALL) {
                        // Blocks this thread until the prompt is answered; the branches below read
                        // the answer from owner.mode.
                        awaitOverwriteDecision(filepathUri);

                        // Still NONE after the semaphore wakes means no choice was made. That
                        // is treated as cancelling the whole item.
                        if (owner.mode == OverwriteMode.NONE) {
                            owner.finished = true;
                            return false;
                        }
                        if (owner.mode == OverwriteMode.SKIP_ONE) {
                            owner.mode = OverwriteMode.NONE;
                            return true;
                        } else if (owner.mode == OverwriteMode.SKIP_ALL) {
                            return true;
                        } else if (owner.mode == OverwriteMode.OVERWRITE_ONE) {
                            owner.mode = OverwriteMode.NONE;
                        }
                    }
                } else {
                    // A new local folder needs no prompt, so it is simply created.
                    target.mkdirs();
                }

                ArrayList items = new ArrayList();
                SmbConnection conn = new SmbConnection();
                // The listing uses its own short-lived connection; each child then opens its own
                // connection in the recursive call.
                conn.listUri(sourceUri, items, false);
                conn.close();

                List<FileEntry> subFiles = CredentialAwareFactory.toItemList(items);
                BackupSettings.buildUri(destUri, filename, true);
                for (FileEntry file : subFiles) {
                    // Each child's destination is built from destUri and the source's last path
                    // segment with the folder flag set, one level below destUri.
                    downloadFile(BackupSettings.resolveEntryUri(sourceUri, file),
                            BackupSettings.buildUri(destUri, sourceUri.getLastPathSegment(), true),
                            item);
                }//for each file in the list

                // A file that was skipped or not fully copied stays on the server, which keeps
                // this folder in place under MOVE.
                if (item.mode == TransferMode.MOVE) {
                    deleteEmptyFolder(sourceUri);
                }
                return true;

            } else {
                target = new File(filepathUri.getPath());
                if (target.exists()) {
                    if (owner.mode == OverwriteMode.SKIP_ALL) {
                        return true;
                    }
                    if (owner.mode != OverwriteMode.OVERWRITE_ALL) {
                        awaitOverwriteDecision(filepathUri);

                        if (owner.mode == OverwriteMode.NONE) {
                            owner.finished = true;
                            return false;
                        }
                        if (owner.mode == OverwriteMode.SKIP_ONE) {
                            owner.mode = OverwriteMode.NONE;
                            return true;
                        } else if (owner.mode == OverwriteMode.SKIP_ALL) {
                            return true;
                        } else if (owner.mode == OverwriteMode.OVERWRITE_ONE) {
                            owner.mode = OverwriteMode.NONE;
                        }
                    }
                }

                // destUri is created when missing, so a download into a folder that does not exist
                // yet still works.
                File outFolder = new File(destUri.getPath());
                if (!outFolder.exists()) {
                    outFolder.mkdirs();
                }

                // Posting before the open lets the UI show this item even when the open fails.
                notifyProgress(item);
                StatusFlags statusFlags = new StatusFlags();
                SmbConnection conn = new SmbConnection();
                boolean success = conn.openFile(sourceUri,
                        statusFlags, false);
                if (!success) {
                    conn.close();
                    return false;
                }
                // The byte count comes from statusFlags.timestamp as filled by openFile, and the
                // loop below reads at most that many bytes.
                long fileSize = statusFlags.timestamp;

                // check free space first
                if (!checkSpace(destUri, fileSize)) {
                    conn.close();
                    owner.finished = true;
                    // Too little space ends the whole item and posts 400, the same code run sends
                    // when the queue is empty.
                    owner.handler.sendEmptyMessage(400);
                    return false;
                }

                // Overwrite replaces the existing file with an empty one before streaming, once the
                // source is open and the space is there.
                target.delete();
                target.createNewFile();
                FileOutputStream output = new FileOutputStream(target);
                byte buf[] = new byte[bufSize];

                // len counts bytes of this file only, while item.transferredSize accumulates
                // across every file of the item.
                long len = 0;
                int readLen = 0;
                int bufLen = 0;
                // totalSize holds the item's total bytes and transferredSize the bytes moved so far. With
                // a 10 MB total, 5 MB done gives 0.5. Progress is posted only when it rises by
                // more than 0.001, so about a thousand messages at most.
                double processed = 0;
                // Each read asks for at most bufSize and the last one for the remainder, e.g. a
                // 150000-byte file reads 61440, 61440 and 27120. owner.finished set elsewhere
                // stops the loop early.
                while (!owner.finished && len < fileSize) {
                    if ((fileSize - len) < bufSize) {
                        bufLen = (int) (fileSize - len);
                    } else {
                        bufLen = bufSize;
                    }
                    readLen = conn.readFile(buf, 0, bufLen);
                    // A negative read count also stops early, leaving len below fileSize.
                    if (readLen < 0) {
                        break;
                    }
                    // A failed write ends the loop short, so the partial file is deleted below.
                    try {
                        output.write(buf, 0, readLen);
                    } catch (IOException e) {
                        break;
                    }
                    len += readLen;
                    item.transferredSize += readLen;
                    if (item.totalSize > 0) {
                        double progress = item.transferredSize / (item.totalSize * 1.0);
                        if (progress > processed + 0.001) {
                            item.progress = progress;
                            processed = progress;
                            notifyProgress(item);
                        }
                    }
                }//while
                output.flush();
                output.close();
                buf = null;
                conn.close();

                // Posts the exact ratio once more, since the last step may have stayed under the
                // 0.001 threshold.
                if (item.totalSize > 0) {
                    item.progress = (double) item.transferredSize / item.totalSize;
                    notifyProgress(item);
                }

                // The remote source is removed only when every byte arrived; a stopped or short
                // copy leaves it in place.
                if (item.mode == TransferMode.MOVE && len == fileSize) {
                    conn = new SmbConnection();
                    conn.deleteEntry(sourceUri);
                    conn.close();
                }//delete from remote
                // A stop request or a short copy removes the local target, so no partial file
                // remains.
                if (owner.finished || len != fileSize) {
                    target.delete();
                }
            } //local file

        } catch (Exception e) {
            // Errors are printed and the method returns false.
            e.printStackTrace();
        }
        return false;
    }

    private boolean deleteTree(File folder) {
        boolean result = true;
        File[] list = folder.listFiles();
        if (list != null) {
            for (File file : list) {
                result = file.isDirectory() && deleteTree(file);
                if (!result) {
                    break;
                }
            }
            if (result) {
                result = folder.delete();
            }
        } else {
            // A null listing, as for a plain file or a missing path, returns true without deleting
            // anything.
            result = true;
        }
        return result;
    }

    /**
     * Returns the first path segment, e.g. /share/dir/a.txt splits into an empty string, share,
     * dir and a.txt and gives share; a path of just / gives an empty string.
     */
    private static String firstPathSegment(Uri target) {
        String[] segs = target.getPath().split("/");
        return segs.length > 1 ? segs[1] : "";
    }

    /**
     * Copies or moves one cifs uri into cifs folder destUri through WebDavRequests, after the same
     * overwrite prompt as the other routines. Returns false when deleting an existing target, the
     * space check or the copy fails, or when owner.finished was set by the end.
     */
    private boolean copyRemoteToRemote(Uri sourceUri, Uri destUri, TransferState item) {
        boolean success = true;
        String sourcePath = sourceUri.getPath();
        boolean isDirectory = sourcePath.endsWith("/");
        String filename = BackupSettings.getFileName(sourceUri.getPath());
        Uri filepathUri = BackupSettings.buildUri(destUri, filename, isDirectory);

        FileEntry existingEntry = null;
        SmbConnection conn = new SmbConnection();
        try {
            existingEntry = (FileEntry) conn.getFileInfo(filepathUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed lookup leaves existingEntry null, so the target is treated as absent.
        conn.close();

        if (existingEntry != null) {// for overwrite
            if (owner.mode == OverwriteMode.SKIP_ALL) {
                return success;
            }
            if (owner.mode != OverwriteMode.OVERWRITE_ALL) {
                awaitOverwriteDecision(filepathUri);

                if (owner.mode == OverwriteMode.NONE) {
                    owner.finished = true;
                    return false;
                }
                if (owner.mode == OverwriteMode.SKIP_ONE) {
                    owner.mode = OverwriteMode.NONE;
                    return success;
                } else if (owner.mode == OverwriteMode.SKIP_ALL) {
                    return success;
                } else if (owner.mode == OverwriteMode.OVERWRITE_ONE) {
                    owner.mode = OverwriteMode.NONE;
                }
            }
        }
        new WebDavRequests();
        // A target that survived the prompt is deleted first, and a failed delete skips the copy
        // and returns false.
        if (existingEntry != null) {
            success = WebDavRequests.delete(BackupSettings.getInstance().resolveNetworkUri(filepathUri));
        }
        if (success) {
            owner.lastUri = filepathUri;
            notifyProgress(item);
            String srcShare = firstPathSegment(sourceUri);
            String destShare = firstPathSegment(filepathUri);
            // Space is checked unless this is a MOVE whose source and target share the first path
            // segment, e.g. moving /docs/a to /docs/b skips it while /docs/a to /media/b is
            // checked.
            if (item.mode != TransferMode.MOVE || !TextUtils.equals(srcShare, destShare)) {
                //check space
                conn = new SmbConnection();
                try {
                    FileEntry entry = (FileEntry) conn.getFileInfo(sourceUri);
                    conn.close();
                    if (!checkSpace(destUri, entry.size)) {
                        owner.finished = true;
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            success = WebDavRequests.copyOrMove(sourceUri,
                    filepathUri,
                    item.mode == TransferMode.MOVE);
            notifyProgress(item);
            // A stop flag raised during the copy reports failure even if the request succeeded.
            if (!success || owner.finished) {
                success = false;
            }
        }

        return success;
    }

    /**
     * Clears mode to NONE and installs a new zero-permit semaphore before posting code 700 with
     * the clashing uri, so the answer can only land after the reset and a release cannot reach an
     * older semaphore. acquire then blocks until another thread releases. After an interrupt the
     * method returns with mode as it stands; if that is still NONE, the caller ends the item.
     */
    private void awaitOverwriteDecision(Uri itemFile) {
        owner.mode = OverwriteMode.NONE;
        owner.semaphore = new Semaphore(0);
        Message msg = new Message();
        msg.what = 700;
        msg.obj = itemFile;
        owner.handler.sendMessage(msg);
        try {
            owner.semaphore.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads one local file or folder into cifs folder destUri. A folder is flattened by
     * collectFiles into FileEntry records with relative names; each subfolder is then created
     * remotely, and each file is uploaded by a recursive call into its remote parent. Returns true
     * for a skip or a folder after its loop, and for a file only when every byte was written.
     */
    private boolean uploadFile(Uri sourceUri, Uri destUri, TransferState item) {
        SmbConnection conn = new SmbConnection();
        try {
            int bufSize = 60 * 1024;
            System.gc();
            String filename = BackupSettings.getFileName(sourceUri.getPath());
            String sourcePath = sourceUri.getPath();
            boolean isDirectory = sourcePath.endsWith("/");
            Uri filepathUri = BackupSettings.buildUri(destUri, filename, isDirectory);
            notifyProgress(item);
            //get file info
            FileEntry existingEntry = (FileEntry) conn.getFileInfo(filepathUri);
            // The lookup connection is closed before any prompt, so no connection stays open while
            // the thread waits.
            conn.close();
            if (existingEntry != null) {// for overwrite
                if (owner.mode == OverwriteMode.SKIP_ALL) {
                    return true;
                }
                if (owner.mode != OverwriteMode.OVERWRITE_ALL) {
                    awaitOverwriteDecision(filepathUri);

                    if (owner.mode == OverwriteMode.NONE) {
                        owner.finished = true;
                        return false;
                    }
                    if (owner.mode == OverwriteMode.SKIP_ONE) {
                        owner.mode = OverwriteMode.NONE;
                        return true;
                    } else if (owner.mode == OverwriteMode.SKIP_ALL) {
                        return true;
                    } else if (owner.mode == OverwriteMode.OVERWRITE_ONE) {
                        owner.mode = OverwriteMode.NONE;
                    }
                }
            }
            conn = new SmbConnection();
            if (isDirectory) {
                boolean success = true;
                // createEntry on filepathUri runs only when nothing exists there. A false result
                // aborts the whole folder.
                if (existingEntry == null) {
                    success = conn.createEntry(filepathUri);
                    if (!success) {
                        conn.close();
                        return success;
                    }
                    conn.close();
                }

                ArrayList entries = new ArrayList();
                File sourceDir = new File(sourceUri.getPath());
                List allFiles = new ArrayList();
                collectFiles(sourceDir, allFiles);

                long total = 0;
                for (Iterator t = allFiles.iterator(); t.hasNext(); ) {
                    File file = (File) t.next();
                    FileEntry entry = new FileEntry();
                    entry.isDirectory = file.isDirectory();
                    entry.size = file.length();
                    entry.modified = new Date(file.lastModified());
                    // name is the path relative to the source folder, e.g. /sdcard/pics with
                    // /sdcard/pics/2020/a.jpg gives /2020/a.jpg.
                    entry.name = file.getPath().substring(sourceDir.getPath().length());
                    entries.add(entry);
                    if (!entry.isDirectory) {
                        total += file.length();
                    }
                }

                for (Iterator it = entries.iterator(); it.hasNext(); ) {
                    FileEntry entry = (FileEntry) it.next();
                    // Subfolders are created under destUri/filename in the order collectFiles
                    // gave, parents first.
                    if (entry.isDirectory) {
                        conn = new SmbConnection();
                        conn.createEntry(BackupSettings.resolveEntryUri(BackupSettings.resolveUri(destUri, filename), entry));
                        conn.close();
                        continue;
                    }

                    Uri localUri = BackupSettings.resolveEntryUri(sourceUri, entry);
                    // The file's remote folder is built from filename and the parent part of its
                    // relative name, then created again before the recursive call uploads the file
                    // into it.
                    Uri uri = BackupSettings.resolveUri(destUri, filename + "/" + BackupSettings.getParentPath(entry.name));

                    conn = new SmbConnection();
                    conn.createEntry(uri);
                    conn.close();
                    uploadFile(localUri, uri, item);
                }//for

                // For MOVE the local source tree is handed to deleteTree after all uploads.
                if (item.mode == TransferMode.MOVE) {
                    File toDelete = new File(sourceUri.getPath());
                    deleteTree(toDelete);
                }

                return true;
            } else {
                File localfile = new File(sourceUri.getPath());
                long fileSize = localfile.length();
                // Space is checked before any remote file is opened, and a shortage ends the whole
                // item.
                if (!checkSpace(destUri, fileSize)) {
                    owner.finished = true;
                    return false;
                }

                FileInputStream input = new FileInputStream(localfile);
                // An existing remote file gets deleteEntry on a separate connection before the
                // write connection is opened.
                if (existingEntry != null) {// for overwrite
                    conn.deleteEntry(filepathUri);
                    conn.close();
                    conn = new SmbConnection();
                }
                // If the remote file cannot be opened, both ends are closed and false is returned.
                if (!conn.openFile(filepathUri, null, true)) {
                    conn.close();
                    input.close();
                    return false;
                }
                long len = 0;
                double processed = 0;
                byte buf[] = new byte[bufSize];
                while (len < fileSize && !owner.finished) {
                    int bufLen = (fileSize - len < bufSize) ? (int) (fileSize - len) : bufSize;

                    input.read(buf, 0, bufLen);
                    int writeLen = conn.writeFile(buf, bufLen);
                    if (writeLen < 0) {
                        break;
                    }
                    // len advances by what writeFile reports, not by what was read.
                    len += writeLen;

                    item.transferredSize += writeLen;
                    if (item.totalSize > 0) {
                        double progress = item.transferredSize / (item.totalSize * 1.0);
                        // The posting threshold here is 0.0005, so at most about two thousand
                        // progress messages per item.
                        if (progress > processed + 0.0005) {
                            item.progress = progress;
                            processed = progress;
                            notifyProgress(item);
                        }
                    }
                }
                buf = null;
                conn.close();
                input.close();
                // The local source is deleted for MOVE only when the whole length was written.
                if (item.mode == TransferMode.MOVE && fileSize == len) {
                    input = null;
                    localfile.delete();
                }

                if (item.totalSize > 0) {
                    item.progress = (double) item.transferredSize / item.totalSize;
                }
                notifyProgress(item);
                return len == fileSize;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // On an exception the current connection is closed and false is returned.
            conn.close();
        }
        return false;
    }

    /**
     * Copies or moves a local file or folder into local folder destUri. MOVE is one renameTo under
     * the same name; COPY walks the source and, for folders, everything beneath it, recreating
     * each path relative to the source's parent.
     */
    private void copyLocalToLocal(Uri sourceUri, Uri destUri, TransferState item) {
        try {
            int bufSize = 64 * 1024;
            String filename = BackupSettings.getFileName(sourceUri.getPath());
            File curFile = new File(sourceUri.getPath());
            byte buf[] = new byte[bufSize];
            notifyProgress(item);
            List<File> allFiles = new ArrayList();
            boolean isDirectory = curFile.isDirectory();
            // Source and destination with the same path end the call with nothing done.
            if (destUri.getPath().equals(sourceUri.getPath())) {
                return;
            }

            if (item.mode == TransferMode.MOVE) {
                curFile.renameTo(new File(BackupSettings.resolveUri(destUri, filename).getPath()));
                notifyProgress(item);
            } else {
                allFiles.add(curFile);
                if (isDirectory) {
                    collectFiles(curFile, allFiles);
                }
                long total = 0;
                for (File file : allFiles) {
                    if (!file.isDirectory()) {
                        total += file.length();
                    }
                }//for

                int readCount = 0;
                for (File file : allFiles) {
                    // relativePath keeps the source's own name, e.g. source /sdcard/a and file
                    // /sdcard/a/b.txt give /a/b.txt, which is then resolved against destUri.
                    String relativePath = file.getPath().substring(curFile.getParent().length());
                    File target = new File(BackupSettings.resolveUri(destUri, relativePath).getPath());
                    if (file.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    target.createNewFile();
                    curFile.length();

                    FileInputStream input = new FileInputStream(file);
                    FileOutputStream output = new FileOutputStream(target);
                    double processed = 0;
                    while ((readCount = input.read(buf)) > 0) {
                        output.write(buf, 0, readCount);
                        item.transferredSize += readCount;
                        if (total > 0) {
                            double progress = item.transferredSize / (item.totalSize * 1.0);
                            // The posting threshold here is 0.005, at most about two hundred
                            // messages per item.
                            if (progress > processed + 0.005) {
                                item.progress = progress;
                                processed = progress;
                                notifyProgress(item);
                            }
                        }
                    }
                    output.flush();
                    output.close();
                    input.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void run() {
        sizeFormat = new DecimalFormat("#.##");
        // Code 300 opens the run and 400 closes it; code 100 is posted whenever an item starts and
        // when the worker stops.
        owner.handler.sendEmptyMessage(300);
        // The keep-awake request set here is cleared only after the queue is empty.
        BackupSettings.keepAwake(true);
        // The queue is re-read each pass and its head removed only after the item completes, so
        // items added meanwhile are picked up by this same loop.
        while (owner.queuedItems.size() > 0) {
            // finished is cleared per item, so a stop raised for one item does not carry into the
            // next.
            owner.finished = false;
            TransferState transferItem = owner.queuedItems.get(0);
            owner.currentItem = transferItem;
            transferItem.status = TransferStatus.RUNNING;
            owner.handler.sendEmptyMessage(100);
            List allFiles = new ArrayList();
            List<FileEntry> entries = new ArrayList();

            // First pass sums source sizes into totalSize as the progress total. Folders add all
            // non-directory entries. Remote lookup errors are ignored and add nothing.
            transferItem.totalSize = 0L;
            transferItem.progress = 0.0;
            transferItem.transferredSize = 0L;
            owner.mode = OverwriteMode.NONE;
            for (Uri sourceUri : transferItem.getUris()) {
                if (sourceUri.toString().endsWith("/")) {
                    entries.clear();
                    FileUtils.loadFiles(sourceUri,
                            entries);
                    for (FileEntry remotefile : entries) {
                        if (!remotefile.isDirectory) {
                            transferItem.totalSize += remotefile.size;
                        }
                    }
                    continue;
                }

                if (TextUtils.equals("cifs", sourceUri.getScheme())) {
                    SmbConnection conn = new SmbConnection();
                    try {
                        FileEntry curfile = (FileEntry) conn.getFileInfo(sourceUri);
                        if (curfile != null) {
                            transferItem.totalSize += curfile.size;
                        }
                    } catch (Exception e) {
                    }
                    conn.close();
                } else {
                    File localfile = new File(sourceUri.getPath());
                    transferItem.totalSize += localfile.length();
                }
            }//for each uri

            for (Uri sourceUri : transferItem.getUris()) {
                // Once finished is set, the item's remaining sources are skipped and the item is
                // still marked DONE.
                if (owner.finished) {
                    break;
                }

                // The four scheme pairs are checked independently, and a source that matches none
                // still gets the refresh messages below.
                if (sourceUri.getScheme().equalsIgnoreCase("cifs")// is Remote
                        && transferItem.uri.getScheme().equalsIgnoreCase("file")) {//to local
                    downloadFile(sourceUri, transferItem.uri, transferItem);
                }

                if (sourceUri.getScheme().equalsIgnoreCase("cifs")
                        && transferItem.uri.getScheme().equalsIgnoreCase("cifs")) {
                    if (!owner.paused) {
                        FileActionManager.ensureConnected(owner);
                    }
                    transferItem.finished = true;
                    copyRemoteToRemote(sourceUri, transferItem.uri, transferItem);
                }

                if (sourceUri.getScheme().equalsIgnoreCase("file")
                        && transferItem.uri.getScheme().equalsIgnoreCase("cifs")) {
                    uploadFile(sourceUri, transferItem.uri, transferItem);
                }

                if (sourceUri.getScheme().equalsIgnoreCase("file")
                        && transferItem.uri.getScheme().equalsIgnoreCase("file")) {
                    copyLocalToLocal(sourceUri, transferItem.uri, transferItem);
                }
                // For MOVE, code 600 is also posted for the source's parent folder, since that
                // folder has lost entries.
                if (transferItem.mode == TransferMode.MOVE) {// also notify about the source's parent folder
                    String sourceRootPath = BackupSettings.getParentPath(sourceUri.toString());
                    Uri parentUri = Uri.parse(sourceRootPath);
                    Message msg = new Message();
                    msg.what = 600;
                    msg.obj = parentUri;
                    owner.handler.sendMessage(msg);
                }

                // Code 600 for the destination is posted after each source, not once per item.
                Message msg = new Message();
                msg.what = 600;
                msg.obj = transferItem.uri;
                owner.handler.sendMessage(msg);

            }//for
            transferItem.status = TransferStatus.DONE;
            // Removal and the clearing of currentItem happen together under the queue's lock.
            synchronized (owner.queuedItems) {
                owner.queuedItems.remove(transferItem);
                owner.currentItem = null;
            }
        }//while
        BackupSettings.keepAwake(false);
        owner.handler.sendEmptyMessage(400);

        Log.d("FileHandle", "Transferring finished.");
        // running is cleared before the final code 100, so the handler sees the idle state.
        owner.running = false;
        owner.handler.sendEmptyMessage(100);
    }
}
