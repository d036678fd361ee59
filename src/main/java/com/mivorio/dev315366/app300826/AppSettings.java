/*
 * Static helpers for reading files into memory, checking and joining path strings, and querying
 * external storage state. readFileToStream opens a file and hands it to readStream, which copies
 * it in 8 KB chunks. Checked IOExceptions from both are passed through rethrowUnchecked, so
 * callers get them without a throws clause. Two flags always return true.
 */
package com.mivorio.dev315366.app300826;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AppSettings
{
    /**
     * A null path gives null. The whole file is read before try-with-resources closes it, so the
     * returned stream holds an in-memory copy.
     */
    static ByteArrayInputStream readFileToStream(String path, int readBytesLimit)
    {
        try
        {
            if (path != null)
            {
                try (FileInputStream in = new FileInputStream(path))
                {
                    return new ByteArrayInputStream(readStream(in, readBytesLimit));
                }
            }
            return null;
        }
        catch (IOException e)
        {
            // rethrowUnchecked throws the original IOException itself, and "throw" only satisfies
            // the compiler.
            throw rethrowUnchecked(e);
        }
    }

    /**
     * A limit of zero or less reads to end of stream. The limit is checked only after each chunk,
     * so the result can pass it. With a limit of 10000 and full reads, 8192 bytes stay under,
     * 16384 stop the loop, and all 16384 are returned. The stream is left open for the caller.
     */
    static byte[] readStream(InputStream inputStream, int readBytesLimit)
    {
        try
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[8 * 1024];

            while ((nRead = inputStream.read(data)) != -1)
            {
                buffer.write(data, 0, nRead);
                if ((readBytesLimit > 0) && (buffer.size() >= readBytesLimit))
                {
                    break;
                }
            }
            return buffer.toByteArray();
        }
        catch (IOException e)
        {
            throw rethrowUnchecked(e);
        }
    }

    /** Items may be downloaded to the audio cache. */
    public static boolean isDownloadAllowed()
    {
        return true;
    }

    /** Downloads of protected items stay complete when the cache is refreshed. */
    public static boolean isKeepDownloadsEnabled()
    {
        return true;
    }

    /**
     * The length check keeps substring(0, 5) in range, and the match ignores case, so "FILE:/x"
     * counts.
     */
    public static boolean isFileUrl(String checkUrl)
    {
        return checkUrl != null
                && checkUrl.length() > 4
                && "file:".equalsIgnoreCase(checkUrl.substring(0, 5));
    }

    public static boolean isExternalStorageWritable()
    {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static boolean isExternalStorageReadable()
    {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * A file URL is returned unchanged. Any other path is appended to the directory of
     * currentPath, so "b.mp3" with "/music/list.m3u" gives "/music/b.mp3". A null newPath or
     * currentPath gives "", and so does a currentPath like "/a.m3u", whose only separator is at
     * index 0.
     */
    public static String resolvePath(String newPath, String currentPath)
    {
        if (newPath != null)
        {
            if (isFileUrl(newPath))
            {
                return newPath;
            }
            String currentDirectory = "";
            if (currentPath != null)
            {
                int index = currentPath.lastIndexOf(File.separator);
                if (index > 0)
                {
                    currentDirectory = currentPath.substring(0, index);
                }
            }
            if (currentDirectory != null
                    && currentDirectory.length() > 0)
            {
                return currentDirectory + File.separator + newPath;
            }
        }
        return "";
    }

    public static boolean fileExists(String path)
    {
        if (path != null && path.length() > 0)
        {
            path = path.replaceFirst("file://", "/");
            File file = new File(path);
            return file.exists();
        }
        return false;
    }

    public static String withTrailingSeparator(String basePath)
    {
        if (basePath != null)
        {
            // An empty string is left empty, because lastIndexOf gives -1, which equals length -
            // 1.
            if (basePath.lastIndexOf(File.separatorChar) != (basePath.length() - 1))
            {
                basePath += File.separator;
            }
        }
        else
        {
            basePath = File.separator;
        }
        return basePath;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
