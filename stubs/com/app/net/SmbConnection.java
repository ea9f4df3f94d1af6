/*
 * Stand-in for com.app.net.SmbConnection of the outside SMB library (not available): a small
 * replacement with only the members the app calls, handing on to jcifs 1.3.17 (SMB1).
 * cifs://host/share/path maps to smb://host/share/path. Listing entries are built by the Gateway
 * registered with setGateway; when a share refuses, Gateway.accept supplies the credentials, which
 * are kept per host; one caller asks at a time. At most one file is open on a connection; close()
 * ends it.
 */
package com.app.net;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

public class SmbConnection {

    private static Gateway gateway;
    private static final Map<String, NtlmPasswordAuthentication> logons =
            new HashMap<String, NtlmPasswordAuthentication>();
    private static final Object prompt = new Object();

    static {
        // Addresses are IPs: no NetBIOS/WINS lookups, no DFS referrals.
        jcifs.Config.setProperty("jcifs.resolveOrder", "DNS");
        jcifs.Config.setProperty("jcifs.smb.client.dfs.disabled", "true");
        jcifs.Config.setProperty("jcifs.smb.client.responseTimeout", "10000");
        jcifs.Config.setProperty("jcifs.smb.client.soTimeout", "15000");
    }

    private InputStream in;
    private OutputStream out;

    public SmbConnection() {
    }

    public static void setGateway(Gateway g) {
        gateway = g;
    }

    private interface Op<T> {
        T run(NtlmPasswordAuthentication auth) throws IOException;
    }

    /** Runs op anonymously (or with the host's known logon); asks the Gateway on refusal. */
    private static <T> T call(Uri uri, Op<T> op) throws IOException {
        String host = uri.getHost();
        NtlmPasswordAuthentication auth;
        synchronized (logons) {
            auth = logons.get(host);
        }
        if (auth == null) auth = NtlmPasswordAuthentication.ANONYMOUS;
        while (true) {
            try {
                return op.run(auth);
            } catch (SmbAuthException e) {
                // One prompt at a time; a caller that waited tries the logon given meanwhile first.
                synchronized (prompt) {
                    NtlmPasswordAuthentication known;
                    synchronized (logons) {
                        known = logons.get(host);
                    }
                    if (known != null && known != auth) {
                        auth = known;
                        continue;
                    }
                    HostRecord record = new HostRecord();
                    if (gateway == null || !gateway.accept(record)) throw e;
                    auth = new NtlmPasswordAuthentication(record.domain, record.user, record.password);
                    synchronized (logons) {
                        logons.put(host, auth);
                    }
                }
            }
        }
    }

    private static String smbUrl(Uri uri, boolean folder) {
        String path = uri.getPath();
        if (path == null || path.length() == 0) path = "/";
        if (folder && !path.endsWith("/")) path += "/";
        return "smb://" + uri.getEncodedAuthority() + path;
    }

    private static boolean isRoot(Uri uri) {
        return uri.getPathSegments().isEmpty();
    }

    private static String bareName(SmbFile f) {
        String name = f.getName();
        return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
    }

    private static Object entryOf(SmbFile f, String name) throws IOException {
        boolean dir = f.isDirectory();
        return gateway.query(name, f.getAttributes(), dir ? 0 : f.length(),
                new Date(f.createTime()), new Date(f.lastModified()));
    }

    private static Object shareOf(SmbFile share) throws IOException {
        return gateway.queryRange(bareName(share), share.length(), share.getDiskFreeSpace());
    }

    private static void list(SmbFile dir, String prefix, List out, boolean recursive) throws IOException {
        for (SmbFile f : dir.listFiles()) {
            String name = bareName(f);
            if (name.equals(".") || name.equals("..")) continue;
            out.add(entryOf(f, prefix + name));
            if (recursive && f.isDirectory()) list(f, prefix + name + "/", out, true);
        }
    }

    public boolean listUri(final Uri dir, final List out, final boolean recursive) {
        if (gateway == null) return false;
        try {
            final List found = new java.util.ArrayList();
            call(dir, new Op<Void>() {
                public Void run(NtlmPasswordAuthentication auth) throws IOException {
                    found.clear();
                    SmbFile d = new SmbFile(smbUrl(dir, true), auth);
                    if (isRoot(dir)) {
                        for (SmbFile s : d.listFiles()) {
                            if (!bareName(s).endsWith("$")) found.add(shareOf(new SmbFile(s.getPath(), auth)));
                        }
                    } else {
                        list(d, recursive ? "/" : "", found, recursive);
                    }
                    return null;
                }
            });
            out.addAll(found);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public Object getFileInfo(final Uri uri) throws IOException {
        return call(uri, new Op<Object>() {
            public Object run(NtlmPasswordAuthentication auth) throws IOException {
                SmbFile f = new SmbFile(smbUrl(uri, false), auth);
                if (!f.exists()) return null;
                return entryOf(f, uri.getLastPathSegment());
            }
        });
    }

    /** The share holding uri (total and free bytes), or null when it cannot be read. */
    public Object findEntry(final Uri uri) {
        try {
            return call(uri, new Op<Object>() {
                public Object run(NtlmPasswordAuthentication auth) throws IOException {
                    String share = uri.getPathSegments().get(0);
                    return shareOf(new SmbFile("smb://" + uri.getEncodedAuthority() + "/" + share + "/", auth));
                }
            });
        } catch (IOException e) {
            return null;
        }
    }

    public boolean openFile(final Uri uri, final StatusFlags flags, final boolean write) {
        close();
        try {
            return call(uri, new Op<Boolean>() {
                public Boolean run(NtlmPasswordAuthentication auth) throws IOException {
                    SmbFile f = new SmbFile(smbUrl(uri, false), auth);
                    if (write) {
                        out = new SmbFileOutputStream(f);
                    } else {
                        in = new SmbFileInputStream(f);
                        if (flags != null) flags.timestamp = f.length();
                    }
                    return true;
                }
            });
        } catch (IOException e) {
            return false;
        }
    }

    public int readFile(byte[] buf, int off, int len) {
        try {
            return in.read(buf, off, len);
        } catch (Exception e) {
            return -1;
        }
    }

    public int writeFile(byte[] buf, int len) {
        try {
            out.write(buf, 0, len);
            return len;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Makes the folder at uri. */
    public boolean createEntry(final Uri uri) {
        try {
            return call(uri, new Op<Boolean>() {
                public Boolean run(NtlmPasswordAuthentication auth) throws IOException {
                    new SmbFile(smbUrl(uri, true), auth).mkdir();
                    return true;
                }
            });
        } catch (IOException e) {
            return false;
        }
    }

    /** Removes the file or folder (with its contents) at uri. */
    public boolean deleteEntry(final Uri uri) {
        try {
            return call(uri, new Op<Boolean>() {
                public Boolean run(NtlmPasswordAuthentication auth) throws IOException {
                    SmbFile f = new SmbFile(smbUrl(uri, false), auth);
                    if (f.isDirectory()) f = new SmbFile(smbUrl(uri, true), auth);
                    f.delete();
                    return true;
                }
            });
        } catch (IOException e) {
            return false;
        }
    }

    public boolean deleteFile(Uri uri) {
        return deleteEntry(uri);
    }

    /** Renames the entry at uri within its folder. */
    public boolean renameEntry(final Uri uri, final String newName) {
        try {
            return call(uri, new Op<Boolean>() {
                public Boolean run(NtlmPasswordAuthentication auth) throws IOException {
                    SmbFile f = new SmbFile(smbUrl(uri, false), auth);
                    boolean dir = f.isDirectory();
                    String parent = f.getParent();
                    f.renameTo(new SmbFile(parent + newName + (dir ? "/" : ""), auth));
                    return true;
                }
            });
        } catch (IOException e) {
            return false;
        }
    }

    public void close() {
        try {
            if (in != null) in.close();
        } catch (IOException e) {
            // already gone
        }
        try {
            if (out != null) out.close();
        } catch (IOException e) {
            // already gone
        }
        in = null;
        out = null;
    }

}
