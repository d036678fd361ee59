package com.mivorio.dev315366.app300826;

/**
 * Follows a download: counts its bytes and says when to stop.
 */
interface DownloadProgressListener {
    /** Called after each block read, with the whole length; true stops the download. */
    boolean onProgress(long fileSize);

    /**
     * Called with each block's byte count, before onProgress.
     */
    void addBytes(long bytes);
}
