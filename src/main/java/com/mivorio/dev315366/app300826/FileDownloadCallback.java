package com.mivorio.dev315366.app300826;

final class FileDownloadCallback implements DownloadProgressListener
{
    private String fileName;
    final FileDownloader downloader;
    private long bytesRead;
    volatile boolean finished;

    FileDownloadCallback(FileDownloader downloader, String originalUrl)
    {
        this.downloader = downloader;
        fileName = originalUrl;
    }

    @Override
    public final boolean isComplete(long fileSize)
    {
        if (!this.finished)
        {
            this.downloader.broadcastProgress(this.fileName, this.bytesRead, fileSize);
        }
        return this.finished;
    }

    @Override
    public final void addBytes(long bytes)
    {
        this.bytesRead += bytes;
    }
}
