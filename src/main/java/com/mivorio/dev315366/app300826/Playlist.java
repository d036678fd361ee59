package com.mivorio.dev315366.app300826;

import android.content.Context;
import android.content.res.Resources;

import java.util.List;
import java.util.Random;

/**
 * A list of AudioItems with a current track, a repeat mode and a play order (sequential or shuffled).
 * Its id has the form "folder/name"; the folder is where its asset files are.
 */
public final class Playlist
{
    private final String id;
    private final String name;
    private final String description;
    private final String imageUrl;
    private final String ownerClass;
    private final List<AudioItem> items;
    private RepeatMode repeatMode;
    private PlaylistMode playlistMode;
    private PlaybackState playerState = PlaybackState.Stopped;
    private int currentIndex = -1;
    private int[] order;

    public Playlist(String id, String name, String description, String imageUrl, String ownerClass,
            List<AudioItem> items, RepeatMode repeatMode, PlaylistMode playlistMode)
    {
        this.id = id;
        this.name = name;
        this.description = description;
        this.imageUrl = imageUrl;
        this.ownerClass = ownerClass;
        this.items = items;
        this.repeatMode = repeatMode;
        setPlaylistMode(playlistMode);
    }

    /**
     * Returns true if a screen's resource arrays name a playlist link, which must be expanded
     * (fetched and parsed) before it can be played.
     */
    public static boolean isExpandable(Context context, int typesResId, int filesResId)
    {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesResId);
        for (int i = 0; i < types.length; i++) {
            if (TrackType.valueOf(types[i]) == TrackType.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    /**
     * Returns the class name of the screen that built the playlist.
     */
    public String getOwnerClass()
    {
        return ownerClass;
    }

    /**
     * Returns the asset folder of the playlist: its id up to the last '/', or "".
     */
    public String getFolder()
    {
        int slash = id != null ? id.lastIndexOf('/') : -1;
        return slash > 0 ? id.substring(0, slash) : "";
    }

    /**
     * Returns true if both playlists have the same id.
     */
    public boolean isSameAs(Playlist other)
    {
        return other != null && id != null && id.equals(other.id);
    }

    public int size()
    {
        return items.size();
    }

    public boolean isValidIndex(int index)
    {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index)
    {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getUri(int index)
    {
        return isValidIndex(index) ? items.get(index).getUri() : null;
    }

    /**
     * Returns the index of the first item that is the same as the given one, or -1.
     */
    public int indexOf(AudioItem item)
    {
        for (int i = 0; i < items.size(); i++) {
            if (AudioItem.isSame(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first item with the given uri, or -1.
     */
    public int indexOfUri(String uri)
    {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the current track, or -1 if there is none.
     */
    public int getCurrentIndex()
    {
        return currentIndex;
    }

    public void setCurrentIndex(int index)
    {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public boolean isCurrentIndex(int index)
    {
        return index != -1 && index == currentIndex;
    }

    public AudioItem getCurrentItem()
    {
        return getItem(currentIndex);
    }

    public RepeatMode getRepeatMode()
    {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode)
    {
        this.repeatMode = repeatMode;
    }

    public PlaylistMode getPlaylistMode()
    {
        return playlistMode;
    }

    /**
     * Sets the play order. SHUFFLE deals a new random order that starts at the current track.
     */
    public void setPlaylistMode(PlaylistMode playlistMode)
    {
        this.playlistMode = playlistMode;
        order = new int[items.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        if (playlistMode == PlaylistMode.SHUFFLE) {
            Random random = new Random();
            for (int i = order.length - 1; i > 0; i--) {
                int j = random.nextInt(i + 1);
                int swap = order[i];
                order[i] = order[j];
                order[j] = swap;
            }
            for (int i = 0; i < order.length; i++) {
                if (order[i] == currentIndex) {
                    order[i] = order[0];
                    order[0] = currentIndex;
                }
            }
        }
    }

    /**
     * Returns the player's state last recorded on this playlist.
     */
    public PlaybackState getPlayerState()
    {
        return playerState;
    }

    public void setPlayerState(PlaybackState playerState)
    {
        this.playerState = playerState;
    }

    /**
     * Moves to the next track in play order. Under ONE_TRACK a track that ended plays again;
     * past the last track it wraps to the first unless repeat is OFF.
     * Returns false, keeping the current track, when there is no next track.
     */
    public boolean moveToNext(AdvanceReason reason)
    {
        if (repeatMode == RepeatMode.ONE_TRACK && reason != AdvanceReason.MANUAL) {
            return isValidIndex(currentIndex);
        }
        return moveBy(1);
    }

    /**
     * Moves to the previous track in play order; before the first it wraps to the last unless
     * repeat is OFF. Returns false, keeping the current track, when there is no previous track.
     */
    public boolean moveToPrevious()
    {
        return moveBy(-1);
    }

    private boolean moveBy(int step)
    {
        if (order.length == 0) {
            return false;
        }
        int position = -1;
        for (int i = 0; i < order.length; i++) {
            if (order[i] == currentIndex) {
                position = i;
            }
        }
        position = position == -1 && step < 0 ? order.length - 1 : position + step;
        if (position < 0 || position >= order.length) {
            if (repeatMode == RepeatMode.OFF) {
                return false;
            }
            position = (position + order.length) % order.length;
        }
        currentIndex = order[position];
        return true;
    }
}
