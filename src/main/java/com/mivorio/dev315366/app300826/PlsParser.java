/*
 * Turns the text of a PLS playlist into live-stream AudioItems. The first line must be the
 * [playlist] header, and each key=value line is collected under its lowercased key. Entries are
 * then read as File1, File2, ... until a number is missing.
 */
package com.mivorio.dev315366.app300826;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a PLS playlist: a "[playlist]" section of FileN= and TitleN= lines.
 */
public final class PlsParser
{
    public static final List<String> MIME_TYPES = Arrays.asList("audio/x-scpls", "audio/scpls");

    /**
     * Returns the playlist's stations in FileN order; those without a title get the given one.
     */
    public static List<AudioItem> parse(String text, String title, String description) throws IOException
    {
        // Trimming lets leading blank lines pass the header check, and the split accepts both CRLF
        // and LF line ends.
        String[] lines = text.trim().split("\r?\n");
        if (!lines[0].trim().equalsIgnoreCase("[playlist]")) {
            throw new IOException("Not a PLS playlist");
        }
        Map<String, String> values = new HashMap<String, String>();
        for (String line : lines) {
            int equals = line.indexOf('=');
            // Skips lines without '=' and lines that start with it; a later duplicate key
            // overwrites an earlier one.
            if (equals > 0) {
                values.put(line.substring(0, equals).trim().toLowerCase(), line.substring(equals + 1).trim());
            }
        }
        List<AudioItem> stations = new ArrayList<AudioItem>();
        // Numbering must be contiguous: with File1 and File3, only File1 is read.
        for (int n = 1; values.containsKey("file" + n); n++) {
            String entryTitle = values.get("title" + n);
            stations.add(new AudioItem(values.get("file" + n),
                    entryTitle != null && entryTitle.length() > 0 ? entryTitle : title, description,
                    TrackType.LIVE_STREAM, "", "", ""));
        }
        return stations;
    }
}
