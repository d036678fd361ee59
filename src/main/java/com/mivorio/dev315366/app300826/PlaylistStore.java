/*
 * Saves and reads one Playlist as a JSON object holding its id, name, description, image url,
 * owner class, repeat and play modes, items and save time. save writes the playlist given to the
 * constructor and stamps timestamp with the current time. load parses the file into a new Playlist
 * and timestamp, and toPlaylist then returns that playlist. Both methods move the inherited task
 * state to FINISHED, or to FAILED when the JSON is malformed. load also stops early once another
 * thread sets the state to CANCELLED.
 */
package com.mivorio.dev315366.app300826;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist saved as JSON, with the time it was saved, in a file of the app's files dir.
 */
public final class PlaylistStore extends PlaylistTask
{
    /** When the playlist was saved, in milliseconds since 1970. */
    public long timestamp;
    /**
     * Set by the one-argument constructor for saving, or by a completed load; it stays null after
     * the no-argument constructor until load finishes.
     */
    private Playlist playlist;

    public PlaylistStore()
    {
    }

    public PlaylistStore(Playlist playlist)
    {
        this.playlist = playlist;
    }

    /**
     * Reads the file. Throws FileNotFoundException if there is none, IOException if it can't be read.
     */
    public void load(Context context, String filename) throws IOException
    {
        // Only a pending store moves to RUNNING. A cancel that arrives before load keeps the state
        // CANCELLED, so the read loop below stops after its first chunk.
        if (isPending()) {
            state = TaskState.RUNNING;
        }
        InputStream in = context.openFileInput(filename);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks and checks for cancellation between them. A 10,000-byte
            // file takes three reads (4096, 4096 and 1808 bytes) before read returns -1.
            for (int n = in.read(buffer); n != -1 && !isCancelled(); n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            // A cancelled load leaves playlist and timestamp as they were and the state CANCELLED;
            // the finally block still closes the stream.
            if (isCancelled()) {
                return;
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            JSONArray array = json.getJSONArray("items");
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Every item needs all seven keys. A missing key throws JSONException, and a type
                // name that is not a TrackType constant makes valueOf throw
                // IllegalArgumentException, which this catch does not handle.
                items.add(new AudioItem(item.getString("uri"), item.getString("title"),
                        item.getString("description"), TrackType.valueOf(item.getString("type")),
                        item.getString("artist"), item.getString("album"), item.getString("year")));
            }
            // The Playlist constructor deals a new play order and starts with no current track. A
            // SHUFFLE playlist therefore gets a fresh random order on every load, because the
            // current index is not saved.
            playlist = new Playlist(json.getString("id"), json.getString("name"), json.getString("description"),
                    json.getString("imageUrl"), json.getString("ownerClass"), items,
                    RepeatMode.valueOf(json.getString("repeatMode")),
                    PlaylistMode.valueOf(json.getString("playlistMode")));
            timestamp = json.getLong("timestamp");
            state = TaskState.FINISHED;
        } catch (JSONException e) {
            // Wrapping the JSONException lets callers treat a malformed file like an unreadable
            // one, while the FAILED state still tells the two apart.
            state = TaskState.FAILED;
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    /**
     * Returns the playlist read by load.
     */
    public Playlist toPlaylist(Context context)
    {
        return playlist;
    }

    /**
     * Writes the playlist with the time now.
     */
    public void save(Context context, String filename) throws IOException
    {
        // Unlike load, save sets RUNNING whatever the earlier state was, and it never checks for
        // cancellation.
        state = TaskState.RUNNING;
        // MODE_PRIVATE replaces any existing file of that name as soon as it is opened, before the
        // JSON below is built.
        OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            JSONArray items = new JSONArray();
            for (int i = 0; i < playlist.size(); i++) {
                AudioItem item = playlist.getItem(i);
                items.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("type", item.getType().name())
                        .put("artist", item.getArtist()).put("album", item.getAlbum()).put("year", item.getYear()));
            }
            // The same value is stored in the field and in the JSON, so a later load restores
            // exactly this time.
            timestamp = System.currentTimeMillis();
            JSONObject json = new JSONObject().put("id", playlist.getId()).put("name", playlist.getName())
                    .put("description", playlist.getDescription()).put("imageUrl", playlist.getImageUrl())
                    .put("ownerClass", playlist.getOwnerClass()).put("repeatMode", playlist.getRepeatMode().name())
                    .put("playlistMode", playlist.getPlaylistMode().name()).put("items", items)
                    .put("timestamp", timestamp);
            // Written as UTF-8 bytes, which matches the UTF-8 decoding in load.
            out.write(json.toString().getBytes("UTF-8"));
            state = TaskState.FINISHED;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException(e);
        } finally {
            out.close();
        }
    }
}
