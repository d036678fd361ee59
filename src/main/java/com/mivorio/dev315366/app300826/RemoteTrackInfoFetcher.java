/*
 * Fetches a stream server's status page and hands the parsed result to a MetadataListener.
 * doInBackground resolves /7.html against the stream URL, reads at most 4096 bytes, and matches
 * the seven comma-separated fields. It falls back to StreamMetadata.empty() on an I/O failure or a
 * page that does not match, and onPostExecute passes either result to the listener.
 */
package com.mivorio.dev315366.app300826;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a live stream's server status from its SHOUTcast server's /7.html:
 * {@code <body>CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE</body>}.
 */
final class RemoteTrackInfoFetcher extends TrackInfoTask<String, StreamMetadata> {
    /**
     * Each number is capped at nine digits, so Integer.parseInt cannot overflow; the lazy last
     * group stops at the first </body>.
     */
    private static final Pattern STATUS = Pattern.compile(
            "<body>(\\d{1,9}),(\\d{1,9}),(\\d{1,9}),(\\d{1,9}),(\\d{1,9}),(\\d{1,9}),(.*?)</body>");
    private static final int TIMEOUT_MILLIS = 15000;

    private final MetadataListener listener;

    RemoteTrackInfoFetcher(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamMetadata doInBackground(String... params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(new URL(params[0]), "/7.html").openConnection();
            // a SHOUTcast v1 server sends the stream itself to clients that are not browsers
            conn.setRequestProperty("User-Agent", "Mozilla/5.0");
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            try {
                // the status is short: read no more than a page, in case the server sends a stream instead
                InputStream in = conn.getInputStream();
                byte[] page = new byte[4096];
                int length = 0;
                int count;
                // Loops because one read may return fewer bytes than asked; it stops at end of
                // stream or once 4096 bytes are in.
                while (length < page.length && (count = in.read(page, length, page.length - length)) != -1) {
                    length += count;
                }
                Matcher status = STATUS.matcher(new String(page, 0, length, "UTF-8"));
                if (status.find()) {
                    return new StreamMetadata(Integer.parseInt(status.group(1)), Integer.parseInt(status.group(2)),
                            Integer.parseInt(status.group(3)), Integer.parseInt(status.group(4)),
                            Integer.parseInt(status.group(5)), Integer.parseInt(status.group(6)), status.group(7));
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return StreamMetadata.empty();
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        listener.onMetadata(metadata);
    }
}
