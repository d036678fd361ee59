/*
 * Static steps of an HTTP download: open a connection with optional Accept and User-Agent headers
 * and both timeouts, check its content type against a list, and copy its body to a file while a
 * listener counts bytes and may stop early.
 */
package com.mivorio.dev315366.app300826;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * HTTP downloads for the file downloader.
 */
final class HttpHelper {
    private HttpHelper() {
    }

    static HttpURLConnection openConnection(String uri, String acceptHeader, String userAgent,
                                            int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        if(acceptHeader != null) connection.setRequestProperty("Accept", acceptHeader);
        if(userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        return connection;
    }

    static boolean isUnacceptableContentType(HttpURLConnection connection, Collection mimeTypes) {
        String contentType = connection.getContentType();
        // Matching is by prefix, so "text/html; charset=utf-8" matches "text/html"; a response
        // without a content type is never rejected.
        if(contentType == null) return false;
        for(Object mimeType : mimeTypes) {
            if(contentType.startsWith((String) mimeType)) return true;
        }
        return false;
    }

    static void downloadToFile(HttpURLConnection connection, File file,
                               DownloadProgressListener listener) throws IOException {
        // getContentLength gives -1 when the server sends no length; the value goes to the
        // listener unchanged.
        long length = connection.getContentLength();
        try(InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8 * 1024];
            int count;
            while((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                listener.addBytes(count);
                // The listener is asked after each block is written; returning true ends the loop
                // and leaves a partial file.
                if(listener.onProgress(length)) break;
            }
        } finally {
            // Disconnecting in finally frees the connection whether the copy ends, stops early or
            // throws.
            connection.disconnect();
        }
    }
}
