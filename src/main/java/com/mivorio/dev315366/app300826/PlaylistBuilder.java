package com.mivorio.dev315366.app300826;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from a screen's four arrays (files, titles, descriptions, track types).
 * A playlist link among them is fetched over HTTP and parsed into its stations; a playlist
 * manager may cancel that from another thread.
 */
public final class PlaylistBuilder extends PlaylistTask
{
    /** How long a playlist link may take to connect, and to send each part, in milliseconds. */
    private static final int TIMEOUT_MILLIS = 15000;

    private String id;
    private String name;
    private String description = "";
    private String imageUrl = "";
    private String ownerClass = "";
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private final List<AudioItem> items = new ArrayList<AudioItem>();

    /**
     * The context is not used. Id and name stay null until setName.
     */
    public PlaylistBuilder(Context context)
    {
    }

    public PlaylistBuilder(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    /**
     * Sets the playlist's name, "folder/name"; a playlist built by a screen is known by it,
     * so it is its id too.
     */
    public PlaylistBuilder setName(String name)
    {
        this.id = name;
        this.name = name;
        return this;
    }

    public PlaylistBuilder setDescription(String description)
    {
        this.description = description;
        return this;
    }

    public PlaylistBuilder setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
        return this;
    }

    /**
     * Sets the class name of the screen the playlist belongs to.
     */
    public PlaylistBuilder setOwnerClass(String ownerClass)
    {
        this.ownerClass = ownerClass;
        return this;
    }

    /**
     * A playlist always loads its tracks automatically, the one PlaylistLoadMode.
     */
    public PlaylistBuilder setLoadMode(PlaylistLoadMode loadMode)
    {
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode repeatMode)
    {
        this.repeatMode = repeatMode;
        return this;
    }

    public PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode)
    {
        this.playlistMode = playlistMode;
        return this;
    }

    /**
     * Adds the tracks named by the four resource arrays.
     */
    public PlaylistBuilder setTracks(Context context, int filesResId, int titlesResId,
            int descriptionsResId, int typesResId)
    {
        Resources resources = context.getResources();
        return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
                resources.getStringArray(descriptionsResId), resources.getStringArray(typesResId));
    }

    /**
     * Adds one track per entry; a PLAYLIST entry is fetched and adds the stations it lists.
     * Stops when cancelled; fails (build gives null) when a playlist can't be fetched or read.
     */
    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types)
    {
        // A builder that is already cancelled stays cancelled, and the loop below adds nothing.
        synchronized (this) {
            if (isPending()) {
                state = TaskState.RUNNING;
            }
        }
        try {
            // State is checked before each entry, so cancel() from another thread stops between
            // entries, not during a fetch.
            for (int i = 0; i < files.length && state == TaskState.RUNNING; i++) {
                // The four arrays are read in step, so each must be at least as long as files.
                // Every type must name a TrackType constant, or valueOf throws.
                TrackType type = TrackType.valueOf(types[i]);
                if (type == TrackType.PLAYLIST) {
                    items.addAll(fetchStations(files[i], titles[i], descriptions[i]));
                } else {
                    // A plain track gets empty strings for its last three fields.
                    items.add(new AudioItem(files[i], titles[i], descriptions[i], type, "", "", ""));
                }
            }
            synchronized (this) {
                // A cancel that came during the loop is kept rather than overwritten by FINISHED.
                if (state == TaskState.RUNNING) {
                    state = TaskState.FINISHED;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // One playlist that cannot be fetched fails the whole build. build() then returns
            // null, whatever was added before.
            state = TaskState.FAILED;
        }
        return this;
    }

    /**
     * Cancels building; it stops before the next entry.
     */
    public synchronized void cancel()
    {
        state = TaskState.CANCELLED;
    }

    /**
     * Returns the playlist, or null if building was cancelled or failed.
     */
    public Playlist build()
    {
        if (isCancelled() || hasFailed()) {
            return null;
        }
        return new Playlist(id, name, description, imageUrl, ownerClass, items, repeatMode, playlistMode);
    }

    private static List<AudioItem> fetchStations(String url, String title, String description) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            // Asking for the content type opens the connection.
            String contentType = connection.getContentType();
            // "audio/x-mpegurl; charset=UTF-8" becomes "audio/x-mpegurl".
            String mimeType = contentType == null ? "" : contentType.split(";")[0].trim().toLowerCase();
            List<AudioItem> stations;
            if (M3uParser.MIME_TYPES.contains(mimeType)) {
                stations = M3uParser.parse(read(connection.getInputStream()), title, description);
            } else if (PlsParser.MIME_TYPES.contains(mimeType)) {
                stations = PlsParser.parse(read(connection.getInputStream()), title, description);
            } else if (XspfParser.MIME_TYPES.contains(mimeType)) {
                stations = XspfParser.parse(read(connection.getInputStream()), title, description);
            } else if (AsxParser.MIME_TYPES.contains(mimeType)) {
                stations = AsxParser.parse(read(connection.getInputStream()), title, description);
            } else {
                // An unknown type and an empty list both throw, and either one fails the build.
                throw new IOException("Not a playlist: " + url + " (" + contentType + ")");
            }
            if (stations.isEmpty()) {
                throw new IOException("No stations in " + url);
            }
            return stations;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException
    {
        // Always decoded as UTF-8, whatever charset the server names.
        return new String(AppSettings.readStream(in, 0), "UTF-8");
    }
}
