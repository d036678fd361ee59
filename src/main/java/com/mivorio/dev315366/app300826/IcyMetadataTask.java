package com.mivorio.dev315366.app300826;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a live stream's ICY metadata: its station name from the icy-name header and its StreamTitle
 * from the first metadata block.
 */
final class IcyMetadataTask extends AsyncTask
{
    /**
     * Set when the task gives up: playlist content, no metadata interval, or a header timeout.
     */
    private boolean aborted = false;
    private IcyMetadataListener listener;
    private long timeoutMillis;
    private long connectTime;
    private long metadataStartTime;
    private String streamUrl;

    public IcyMetadataTask(IcyMetadataListener callback, long timeout)
    {
        super();
        listener = callback;
        timeoutMillis = timeout;
    }

    private IcyMetadata fetchMetadata(String... urls)
    {
        BufferedInputStream inputStream = null;
        IcyMetadata info = new IcyMetadata();
        try
        {
            streamUrl = urls[0];
            connectTime = System.currentTimeMillis();
            URL url = new URL(streamUrl);
            URLConnection conn = url.openConnection();
            // The same timeout, cast to int, covers the connect and each read.
            conn.setConnectTimeout((int) timeoutMillis);
            conn.setReadTimeout((int) timeoutMillis);
            // Asks an ICY server to interleave metadata blocks into the audio.
            conn.setRequestProperty("Icy-MetaData", "1");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Accept", "*/*");
            conn.connect();
            Map<String, List<String>> headerFields = conn.getHeaderFields();

            int metaDataOffset;
            inputStream = new BufferedInputStream(conn.getInputStream());

            // The station name is kept even if everything after this fails.
            if (headerFields.containsKey("icy-name"))
            {
                info.stationName = headerFields.get("icy-name").get(0);
            }
            if (!headerFields.containsKey("icy-metaint"))
            {
                // Give up if the content type is one of the known playlist types
                int typeCount = M3uParser.MIME_TYPES.size() + PlsParser.MIME_TYPES.size()
                        + AsxParser.MIME_TYPES.size() + XspfParser.MIME_TYPES.size();
                List playlistTypes = new ArrayList<>(typeCount);
                playlistTypes.addAll(M3uParser.MIME_TYPES);
                playlistTypes.addAll(PlsParser.MIME_TYPES);
                playlistTypes.addAll(AsxParser.MIME_TYPES);
                playlistTypes.addAll(XspfParser.MIME_TYPES);
                if (ContentTypeMatcher.matches(conn, playlistTypes))
                {
                    aborted = true;
                    return info;
                }

                // No metadata offset in the HTTP headers: read one char at a time, up to 4096 bytes,
                // until we hit "\r\n\r\n" and look for the offset there
                HeaderBuffer headerBuffer = new HeaderBuffer(4096);
                final long headerReadStart = System.currentTimeMillis();
                boolean headerTimeout = false;
                int readCount = 0;
                for (; ; )
                {
                    int b = inputStream.read();
                    if (b == -1)
                    {
                        break; //end of stream reached
                    }
                    headerBuffer.append((char) b);
                    if (headerBuffer.endsWith("\r\n\r\n"))
                    {
                        break;
                    }
                    if (isCancelled())
                    {
                        return info;
                    }
                    // The clock is checked only about every 32K bytes, so the timeout can be
                    // overrun by that much reading.
                    if (readCount++ > 32768)
                    {
                        //we have read 32K without finding the end of the headers: check the time
                        readCount = 0;
                        final long headerReadElapsed = System.currentTimeMillis() - headerReadStart;
                        // A negative elapsed time, from the clock going back, also counts as a
                        // timeout.
                        if (headerReadElapsed < 0 || headerReadElapsed >= timeoutMillis)
                        {
                            headerTimeout = true;
                            break;
                        }
                    }
                }
                if (headerTimeout)
                {
                    aborted = true;
                    return info;
                }
                // For example, "\r\nicy-metaint: 16000\r\n" gives an offset of 16000.
                Pattern metaDataPattern = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
                Matcher matcher = metaDataPattern.matcher(headerBuffer.toString());
                if (matcher.find())
                {
                    metaDataOffset = Integer.parseInt(matcher.group(2));
                }
                else
                {
                    metaDataOffset = -1;
                }
            }
            else
            {
                // found offset in HTTP headers
                metaDataOffset = Integer.parseInt(headerFields.get("icy-metaint").get(0));
            }
            // With no interval there is no title to read, so only the station name is returned.
            if (metaDataOffset == -1)
            {
                aborted = true;
                return info;
            }

            // Metadata block size until the length byte has been read
            int nextMetaSize = 4080;
            int streamPosition = 0;
            metadataStartTime = System.currentTimeMillis();

            // 4080 is 255 × 16, the largest block a length byte can announce.
            StringBuilder metadataBuilder = new StringBuilder(4080);
            //parse metadata
            while (true)
            {
                int currByte = inputStream.read();
                if (currByte == -1)
                {
                    break; //end of stream reached
                }
                // Positions count from 1, so with a metaint of 16000 the length byte is byte
                // 16001.
                streamPosition++;

                //if we're at the next metadata block...
                if (streamPosition == (metaDataOffset + 1))
                {
                    // Read the metadata chunk size, and multiply it by 16 as instructed
                    // by the ICY protocol
                    nextMetaSize = (currByte * 16);
                }

                /**
                 * If the stream position is past the metadata offset, peel off
                 * the metadata byte by byte and place it into the output
                 * Also, if we hit 0, don't bother wasting space with a 0
                 */
                if (streamPosition > metaDataOffset + 1 && streamPosition < metaDataOffset + nextMetaSize)
                {
                    if (currByte != 0)
                    {
                        metadataBuilder.append((char) currByte);
                    }
                }

                /**
                 * If we're passed the end of the metadata block, we can stop
                 * processing this stream
                 */
                if (streamPosition > metaDataOffset + nextMetaSize || isCancelled())
                {
                    // A length byte of 0 ends the read at once and leaves the title empty.
                    break;
                }
            }
            Map metadata = parseMetadata(metadataBuilder.toString());
            // Only StreamTitle is used, trimmed; other keys are dropped.
            if (metadata.containsKey("StreamTitle"))
            {
                info.streamTitle = (String) (metadata.get("StreamTitle"));
                info.streamTitle = info.streamTitle.trim();
            }
            return info;

        } catch (MalformedURLException e)
        {
            // Failures return what was found so far, such as the station name.
            return info;
        } catch (IOException ex)
        {
            return info;
        } finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private static Map parseMetadata(String metaString)
    {
        Map<String, String> metadata = new HashMap<>();
        // For example, "StreamTitle='A - B';StreamUrl='';" gives StreamTitle = "A - B".
        String[] metaParts = metaString.split(";");
        // Keys are letters only. The value must be in single quotes that reach the end of the
        // part.
        Pattern p = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
        for (String metaPart : metaParts)
        {
            Matcher m = p.matcher(metaPart);
            if (m.find())
            {
                metadata.put(m.group(1), m.group(2));
            }
        }
        return metadata;
    }

    public final void detachListener()
    {
        listener = null;
    }

    public final String getUrl()
    {
        return (streamUrl != null) ? streamUrl : "";
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Only the first url is read.
        return fetchMetadata((String[]) params);
    }

    @Override
    protected final void onCancelled()
    {
        // Dropping the listener ensures nothing is delivered after a cancel.
        listener = null;
        streamUrl = "";
        metadataStartTime = 0;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        final IcyMetadata info = (IcyMetadata) result;
        // When the task is not cancelled, a result is delivered even if nothing was found, as
        // empty strings.
        if (!isCancelled() && listener != null)
        {
            if (info != null)
            {
                listener.onMetadataReceived(info.streamTitle, info.stationName);
            }
            else
            {
                //nothing found
                listener.onMetadataReceived("", "");
            }
        }
    }
}
