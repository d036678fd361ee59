/*
 * Keeps one CacheItem per URI. Writes create the entry, while reads of an unknown URI get a
 * detached empty item. Only setStatus, which setItemProgress also calls, notifies the listener.
 * The map is flattened to a Parcel and rebuilt from one in the same field order.
 */
package com.mivorio.dev315366.app300826;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache as a map of URI to entry; it is parcelled to be saved and loaded.
 */
public final class AudioCacheMap implements AudioCacheStore, Parcelable {
    static final AudioCacheMap DEFAULT_CACHE = new AudioCacheMap();

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            int count = in.readInt();
            for(int i = 0; i < count; i++) {
                CacheItem item = new CacheItem();
                String uri = in.readString();
                item.path = in.readString();
                item.progress = in.readInt();
                // valueOf throws IllegalArgumentException for a stored name that is no longer a
                // CacheState constant, so renaming a constant breaks loading saved caches.
                item.state = CacheState.valueOf(in.readString());
                item.complete = in.readInt() != 0;
                map.items.put(uri, item);
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };

    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    /**
     * Inserts an empty entry on a miss. Every setter goes through here, so any write makes
     * contains return true for that URI.
     */
    private CacheItem obtain(String uri) {
        CacheItem item = items.get(uri);
        if(item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public CacheItem getItem(String uri) {
        // A miss inserts nothing, so isCached and getStatus on an unknown URI give false and NONE
        // without growing the map.
        CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void setItemProgress(String uri, int progress, CacheState status) {
        obtain(uri).progress = progress;
        setStatus(uri, status);
    }

    @Override
    public void setProgress(String uri, int progress) {
        obtain(uri).progress = progress;
    }

    @Override
    public CacheState getStatus(String uri) {
        return getItem(uri).state;
    }

    @Override
    public void setStatus(String uri, CacheState status) {
        obtain(uri).state = status;
        if(listener != null) listener.onStatusChanged(uri, status);
    }

    @Override
    public void setComplete(String uri, boolean complete) {
        obtain(uri).complete = complete;
    }

    @Override
    public void setPath(String uri, String path) {
        obtain(uri).path = path;
    }

    @Override
    public boolean contains(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public boolean isCached(String uri) {
        return getItem(uri).complete;
    }

    @Override
    public String getAlias(String uri) {
        // The hex hash keeps apart URIs that share a file name. For example, a URI ending in
        // /ep1.mp3 gets an alias of the form hash_ep1.mp3.
        return Integer.toHexString(uri.hashCode()) + "_" + URLUtil.guessFileName(uri, null, null);
    }

    @Override
    public String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.mivorio.dev315366.app300826/cache").getPath();
    }

    @Override
    public String getFilePath(String uri) {
        return getItem(uri).path;
    }

    @Override
    public String generatePath(String uri) {
        return getDirectory() + File.separator + getAlias(uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The count goes first so that CREATOR knows how many entries follow. The listener is not
        // written, so a rebuilt map has none until setListener is called.
        out.writeInt(items.size());
        for(Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeString(entry.getKey());
            out.writeString(item.path);
            out.writeInt(item.progress);
            out.writeString(item.state.name());
            out.writeInt(item.complete ? 1 : 0);
        }
    }
}
