/*
 * Stand-in for an internet radio station of the SHOUTcast kind (outside code, not part of the app).
 * On 127.0.0.1 only, it serves a live MP3 stream with ICY metadata (/stream), its status in SHOUTcast v1
 * form (/7.html), playlists pointing at its stream (/listen.pls, .m3u, .xspf, .asx), files from a folder
 * (/files/NAME) and a non-audio page (/page.html). JDK only; start it with
 *     java stubs/station/StationServer.java [port] [filesDir]
 * or in-process with StationServer.start(port, dir) and StationServer.stop().
 */
package station;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A small radio station: one live stream with a rotation of songs, its status, playlists and downloads.
 */
public final class StationServer {
    /** Port used when none is given. */
    public static final int PORT = 8765;
    static final String NAME = "Stand-in Radio";
    /** Bitrate in kbit/s; the stream is sent at this pace. */
    static final int BITRATE = 128;
    /** Audio bytes between two metadata blocks. */
    static final int METAINT = 8192;
    static final int MAX_LISTENERS = 32;
    /** Each song of the rotation plays this long, counted from start. */
    static final long SONG_MILLIS = 20000;
    /** A stream ends after this many blocks of METAINT bytes (about 10 s). */
    static final int STREAM_BLOCKS = 20;
    static final String[] SONGS = {
            "The Stand-ins - First Light",
            "Loopback Trio - Home Address",
            "Null Device - Quiet Hours"};

    /** One silent MPEG-1 Layer III frame: 128 kbit/s, 44.1 kHz, stereo, zero side info and data. */
    private static final byte[] FRAME = new byte[417];
    private static final String NOT_FOUND = "<html><body>404 Not Found</body></html>";
    private static final Set<Socket> streams = new HashSet<Socket>();
    private static final Set<String> listenerAddresses = new HashSet<String>();
    private static int peakListeners;
    private static long startedAt;
    private static File files;
    private static ServerSocket server;
    private static Thread acceptor;

    static {
        FRAME[0] = (byte) 0xFF;
        FRAME[1] = (byte) 0xFB;
        FRAME[2] = (byte) 0x90;
    }

    private StationServer() {
    }

    /** Starts serving on 127.0.0.1:port, with downloads from filesDir; returns at once. */
    public static synchronized void start(int port, File filesDir) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        files = filesDir;
        startedAt = System.currentTimeMillis();
        synchronized (streams) {
            streams.clear();
            listenerAddresses.clear();
            peakListeners = 0;
        }
        final ServerSocket socket = server;
        acceptor = new Thread(new Runnable() {
            public void run() {
                accept(socket);
            }
        }, "station");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Stops serving and ends the open streams. */
    public static synchronized void stop() throws IOException {
        server.close();
        synchronized (streams) {
            for (Socket stream : streams) {
                stream.close();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port, new File(args.length > 1 ? args[1] : "."));
        System.out.println(NAME + " on http://127.0.0.1:" + port + "/stream; also /7.html, /listen.pls,"
                + " /listen.m3u, /listen.xspf, /listen.asx, /files/NAME, /page.html");
        acceptor.join();
    }

    /** The song now playing: the rotation moves on every SONG_MILLIS. */
    static String song() {
        return SONGS[(int) ((System.currentTimeMillis() - startedAt) / SONG_MILLIS % SONGS.length)];
    }

    private static void accept(ServerSocket socket) {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        serve(client);
                    }
                }, "station-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private static void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            OutputStream out = new BufferedOutputStream(client.getOutputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
            String[] request = String.valueOf(reader.readLine()).split(" ");
            boolean metadata = false;
            for (String line = reader.readLine(); line != null && line.length() > 0; line = reader.readLine()) {
                if (line.toLowerCase(Locale.ROOT).startsWith("icy-metadata:")) {
                    metadata = line.substring(13).trim().equals("1");
                }
            }
            String path = request.length > 1 ? request[1] : "/";
            if (path.indexOf('?') >= 0) {
                path = path.substring(0, path.indexOf('?'));
            }
            String url = "http://127.0.0.1:" + client.getLocalPort() + "/stream";
            if (path.equals("/stream")) {
                stream(client, in, out, metadata);
            } else if (path.equals("/7.html")) {
                reply(out, "200 OK", "text/html", status());
            } else if (path.equals("/listen.pls")) {
                reply(out, "200 OK", "audio/x-scpls", "[playlist]\r\nNumberOfEntries=1\r\nFile1=" + url
                        + "\r\nTitle1=" + NAME + "\r\nLength1=-1\r\nVersion=2\r\n");
            } else if (path.equals("/listen.m3u")) {
                reply(out, "200 OK", "audio/x-mpegurl", "#EXTM3U\r\n#EXTINF:-1," + NAME + "\r\n" + url + "\r\n");
            } else if (path.equals("/listen.xspf")) {
                reply(out, "200 OK", "application/xspf+xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<playlist version=\"1\" xmlns=\"http://xspf.org/ns/0/\">\n<trackList>\n<track><location>"
                        + url + "</location><title>" + NAME + "</title></track>\n</trackList>\n</playlist>\n");
            } else if (path.equals("/listen.asx")) {
                reply(out, "200 OK", "video/x-ms-asf", "<asx version=\"3.0\">\n<title>" + NAME + "</title>\n"
                        + "<entry><title>" + NAME + "</title><ref href=\"" + url + "\"/></entry>\n</asx>\n");
            } else if (path.startsWith("/files/")) {
                file(out, URLDecoder.decode(path.substring(7), "UTF-8"));
            } else if (path.equals("/page.html")) {
                reply(out, "200 OK", "text/html", "<html><head><title>" + NAME + "</title></head><body>"
                        + NAME + ": now playing " + song() + "</body></html>");
            } else {
                reply(out, "404 Not Found", "text/html", NOT_FOUND);
            }
            out.flush();
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** SHOUTcast v1 status: current, stream status, peak, max, unique listeners, bitrate, song. */
    private static String status() {
        synchronized (streams) {
            return "<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>" + streams.size() + ",1,"
                    + peakListeners + "," + MAX_LISTENERS + ","
                    + listenerAddresses.size() + "," + BITRATE + "," + song() + "</body></html>";
        }
    }

    /**
     * Sends silent frames at BITRATE until the client leaves or STREAM_BLOCKS blocks are out; when asked
     * for metadata, a block (length byte * 16, then StreamTitle='song'; padded with zeros) follows
     * every METAINT audio bytes.
     */
    private static void stream(Socket client, InputStream in, OutputStream out, boolean metadata)
            throws IOException {
        synchronized (streams) {
            streams.add(client);
            listenerAddresses.add(client.getInetAddress().getHostAddress());
            peakListeners = Math.max(peakListeners, streams.size());
        }
        try {
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: " + NAME + "\r\nicy-br: "
                    + BITRATE + "\r\n" + (metadata ? "icy-metaint: " + METAINT + "\r\n" : "")
                    + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            int position = 0;
            for (int block = 0; block < STREAM_BLOCKS; block++) {
                for (int i = 0; i < METAINT; i++) {
                    out.write(FRAME[position++ % FRAME.length]);
                }
                if (metadata) {
                    byte[] title = ("StreamTitle='" + song() + "';").getBytes(StandardCharsets.ISO_8859_1);
                    byte[] meta = new byte[1 + (title.length + 15) / 16 * 16];
                    meta[0] = (byte) ((title.length + 15) / 16);
                    System.arraycopy(title, 0, meta, 1, title.length);
                    out.write(meta);
                }
                out.flush();
                // wait one block's play time; a closed client reads as end of stream
                client.setSoTimeout(METAINT * 8 / BITRATE);
                try {
                    if (in.read() < 0) {
                        return;
                    }
                } catch (SocketTimeoutException e) {
                    // the client is still there
                }
            }
        } finally {
            synchronized (streams) {
                streams.remove(client);
            }
        }
    }

    private static void file(OutputStream out, String name) throws IOException {
        File file = new File(files, new File(name).getName());
        if (!file.isFile()) {
            reply(out, "404 Not Found", "text/html", NOT_FOUND);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        head(out, "200 OK", type != null ? type : "application/octet-stream", file.length());
        Files.copy(file.toPath(), out);
    }

    private static void reply(OutputStream out, String status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        head(out, status, type, bytes.length);
        out.write(bytes);
    }

    private static void head(OutputStream out, String status, String type, long length) throws IOException {
        out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
    }
}
