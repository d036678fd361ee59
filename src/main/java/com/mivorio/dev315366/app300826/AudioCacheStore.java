package com.mivorio.dev315366.app300826;

/**
 * The audio cache: for each URI, the file it is downloaded to and the state of that file.
 */
public interface AudioCacheStore {
    CacheItem getItem(String uri);

    void setListener(CacheListener listener);

    void setItemProgress(String uri, int progress, CacheState status);

    void setProgress(String uri, int progress);

    CacheState getStatus(String uri);

    void setStatus(String uri, CacheState status);

    void setComplete(String uri, boolean complete);

    void setPath(String uri, String path);

    boolean contains(String uri);

    boolean isCached(String uri);

    String getAlias(String uri);

    String getDirectory();

    String getFilePath(String uri);

    String generatePath(String uri);
}
