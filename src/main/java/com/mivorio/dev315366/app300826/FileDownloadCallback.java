/*
 * Counts the bytes added for one download and passes the count with each file size to the
 * FileDownloader, keyed by the original URL. Once cancelled is set, reports stop and true is
 * returned to signal a stop.
 */
package com.mivorio.dev315366.app300826;

final class FileDownloadCallback implements DownloadProgressListener
{
    private String fromUri;
    final FileDownloader downloader;
    private long bytesRead;
    volatile boolean cancelled;

    FileDownloadCallback(FileDownloader downloader, String originalUrl)
    {
        this.downloader = downloader;
        fromUri = originalUrl;
    }

    @Override
    public final boolean onProgress(long fileSize)
    {
        if (!this.cancelled)
        {
            this.downloader.broadcastProgress(this.fromUri, this.bytesRead, fileSize);
        }
        return this.cancelled;
    }

    @Override
    public final void addBytes(long bytes)
    {
        this.bytesRead += bytes;
    }
}
