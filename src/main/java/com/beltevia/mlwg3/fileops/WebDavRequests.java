/*
 * Sends WebDAV DELETE, COPY and MOVE requests with HttpURLConnection, mapping app URIs to remote
 * URLs through BackupSettings. setHttpMethod supplies the request verb, and each public method
 * returns whether the server answered in its success range, with any exception turned into false.
 */
package com.beltevia.mlwg3.fileops;

import android.net.Uri;

import com.beltevia.mlwg3.files.BackupSettings;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public final class WebDavRequests {

    private static final void setHttpMethod(HttpURLConnection conn, String method) {
        try {
            conn.setRequestMethod(method);
            return;
        } catch (ProtocolException protocolEx) {
            // HttpURLConnection rejects WebDAV verbs, so set its "method" field directly.
            try {
                // The verb lives in HttpURLConnection's "method" field: when the connection class
                // extends HttpsURLConnection that field is one level further up, else it is read
                // on the direct superclass.
                Class<?> clazz = conn.getClass().getSuperclass();
                Field field;
                if (clazz == HttpsURLConnection.class) {
                    field = clazz.getSuperclass().getDeclaredField("method");
                } else {
                    field = clazz.getDeclaredField("method");
                }
                field.setAccessible(true);
                field.set(conn, method);
                return;
            } catch (Exception reflectEx) {
                // A reflection failure becomes a RuntimeException, which the outer catch in delete
                // and copyOrMove turns into false.
                throw new RuntimeException(reflectEx);
            }
        }
    }

    public static boolean delete(Uri uri) {
        try {
            String urlStr = BackupSettings.getInstance().getRemoteUrl(uri);
            URL url = new URL(urlStr);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            setHttpMethod(httpConn, "DELETE");
            String path = uri.toString();
            // A URI ending in "/" is treated as a collection, so Depth: infinity asks for its
            // whole subtree.
            if (path.endsWith("/")) {
                httpConn.setRequestProperty("Depth", "infinity");
            }
            try {
                int responseCode = httpConn.getResponseCode();
                int diff = responseCode - 200;
                // Success is any 2xx code: 204 gives diff 4 and true, 404 gives 204 and false.
                return diff >= 0 && diff < 100;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            } finally {
                httpConn.disconnect();
            }
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean copyOrMove(Uri from, Uri to, boolean isMove) {
        try {
            String srcUrl = BackupSettings.getInstance().getRemoteUrl(BackupSettings.getInstance().resolveNetworkUri(from));
            String dstUrl = BackupSettings.getInstance().getRemoteUrl(BackupSettings.getInstance().resolveNetworkUri(to));
            URL url = new URL(srcUrl);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            if (isMove) {
                setHttpMethod(httpConn, "MOVE");
            } else {
                setHttpMethod(httpConn, "COPY");
            }
            String path = from.toString();
            if (path.endsWith("/")) {
                httpConn.addRequestProperty("Depth", "infinity");
            }
            // The request goes to the source URL; the Destination header names the target.
            httpConn.setRequestProperty("Destination", dstUrl);
            int diff = httpConn.getResponseCode() - 200;
            httpConn.disconnect();
            // True only for codes 201 to 299, e.g. 201 gives diff 1.
            return diff > 0 && diff < 100;
        } catch (Exception ex) {
            return false;
        }
    }
}
