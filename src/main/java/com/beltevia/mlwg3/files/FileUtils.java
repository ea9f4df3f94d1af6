/*
 * Static helpers for the file layer: local storage sizes and free space, readable size and date
 * text, hex and MD5 strings, file listings, recursive deletion, and starting AsyncTasks. Only
 * loadFiles chains to other code, handing cifs URIs to SmbConnection and everything else to
 * collectFiles.
 */
package com.beltevia.mlwg3.files;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.app.net.SmbConnection;

import java.io.File;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class FileUtils {

    public static long calculateSize(File directory) {
        // Stores the calculated file size
        long totalSize = 0;
        // listFiles returns null for a non-directory or on an I/O error. Such a directory counts
        // as 0 bytes, and a plain file passed at the top level returns 0.
        File[] arrayFile = directory.listFiles();
        if (arrayFile == null)
            return 0;
        for (File file : arrayFile) {
            if (file.isDirectory()) {
                totalSize += calculateSize(file);
            } else {
                totalSize += file.length();
            }
        }
        return totalSize;
    }

    public static String formatSize(long size) {
        // Thresholds are strict and results keep up to two decimals: 1536 gives "1.5 KB", while
        // exactly 1024 gives "1024 B". DecimalFormat uses the default locale's decimal separator.
        if (size > 1024 * 1024 * 1024) {
            DecimalFormat df = new DecimalFormat("#.##");
            return df.format(size / 1073741824D) + " GB";
        }
        if (size > 1024 * 1024) {
            DecimalFormat df = new DecimalFormat("#.##");
            return df.format(size / 1048576D) + " MB";
        }
        if (size > 1024) {
            DecimalFormat df = new DecimalFormat("#.##");
            return df.format(size / 1024D) + " KB";
        }
        return size + " B";
    }

    public static String formatDate(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }

    public static String toHexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            // OR-ing with 0xFFFFFF00 forces eight hex digits so the last two keep a leading zero;
            // for example, 0x0A becomes ffffff0a and yields "0a".
            String hex = Integer.toHexString(b[i] & 0xFF | 0xFFFFFF00).substring(6);
            ret += hex;
        }
        return ret.toLowerCase();
    }

    public static void loadFiles(Uri u, List<FileEntry> result) {
        String protocol = u.getScheme();
        // cifs URIs are listed recursively through SmbConnection and appended to result. Any other
        // scheme is read as a local path by collectFiles, also recursively.
        if (TextUtils.equals(protocol, "cifs")) {
            SmbConnection smb = new SmbConnection();
            List<FileEntry> list = new ArrayList<FileEntry>();
            smb.listUri(u, list, true);
            for (FileEntry f : list) {
                result.add(f);
            }
            smb.close();
        } else {
            collectFiles(u.getPath(), result, true);
        }
    }

    public static void executeTask(AsyncTask<Void, Void, Boolean> task) {
        // From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool executor
        // is used to let them run in parallel.
        if (hasHoneycomb()) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    public static void executeUriTask(AsyncTask<Uri, Void, Boolean> task, Uri u) {
        if (hasHoneycomb()) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, u);
        } else {
            task.execute(u);
        }
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isApiLevelAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static boolean hasFlag(int value, int flag) {
        // True only when every bit of flag is set: hasFlag(6, 2) is true and hasFlag(6, 3) is
        // false, and a flag of 0 always matches.
        return (value & flag) == flag;
    }

    public static boolean isRootUri(Uri u) {
        if (u == null)
            return true;
        String path = u.getPath();
        if (TextUtils.isEmpty(path))
            path = "/";
        return TextUtils.equals(path, "/");
    }

    public static boolean isNullOrEmpty(String s) {
        return (s == null || s.length() == 0);
    }

    public static void deleteRecursive(String dir) {
        try {
            File f = new File(dir);
            File[] contents = f.listFiles();
            // Files are deleted and subdirectories emptied before the directory itself is removed,
            // since File.delete only removes empty directories. Exceptions are printed, not
            // thrown.
            for (File file : contents) {
                if (file.isFile()) {
                    try {
                        file.delete();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else
                    deleteRecursive(file.getAbsolutePath());
            }
            f.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static long getTotalExternalStorage() {
        long total = 0;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockCount = stat.getBlockCount();
            // Returns 0 when StatFs fails; the product is computed as a long because blockCount is
            // a long.
            total = stat.getBlockSize() * blockCount;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return total;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getAvailableSpace(String path) {
        long available = 0;
        try {
            StatFs stat = new StatFs(path);
            stat.restat(path);
            // The long getters exist only from API 18, so older devices use the int ones.
            // Multiplying by the long block count still keeps the arithmetic in long.
            if (isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                long availableBlocks = stat.getAvailableBlocksLong();
                available = stat.getBlockSizeLong() * availableBlocks;
            } else {
                long availableBlocks = stat.getAvailableBlocks();
                available = stat.getBlockSize() * availableBlocks;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return available;
    }

    public static void collectFiles(String path, List<FileEntry> result, boolean recursive) {
        File root = new File(path);
        if (root.isDirectory()) {
            File[] arrayFile = root.listFiles();
            if (arrayFile == null)
                return;
            for (File file : arrayFile) {
                String name = file.getName();
                // Recursive listings name entries by full path and flat ones by bare name; each
                // directory is added before its contents.
                if (recursive == true)
                    name = file.getPath();
                FileEntry fi = new FileEntry();
                fi.isDirectory = file.isDirectory();
                fi.size = file.length();
                fi.modified = new Date(file.lastModified());
                fi.name = name;
                result.add(fi);

                if (recursive && file.isDirectory() == true)
                    collectFiles(file.getAbsolutePath(), result, recursive);
            }
        } else {
            FileEntry fi = new FileEntry();
            fi.isDirectory = root.isDirectory();
            fi.size = root.length();
            fi.modified = new Date(root.lastModified());
            fi.name = root.getName();
            if (recursive == true)
                fi.name = root.getPath();
            result.add(fi);
        }
    }

    public static String md5(final String s) {
        final String MD5 = "MD5";
        // Null or empty input, and any digest failure, give an empty string. Otherwise the result
        // is 32 lowercase hex digits computed from the default-charset bytes.
        if (TextUtils.isEmpty(s))
            return "";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = String.format("%02x", aMessageDigest);
                hexString.append(h);
            }
            return hexString.toString();

        } catch (Exception e) {
        }
        return "";
    }

}
