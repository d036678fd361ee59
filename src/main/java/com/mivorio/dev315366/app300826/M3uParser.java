package com.mivorio.dev315366.app300826;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads an M3U playlist: one uri a line, each optionally after an "#EXTINF:length,title" line.
 */
public final class M3uParser
{
    public static final List<String> MIME_TYPES = Arrays.asList("audio/x-mpegurl", "audio/mpegurl");

    /**
     * Returns the playlist's stations; those without a title get the given one.
     */
    public static List<AudioItem> parse(String text, String title, String description)
    {
        List<AudioItem> stations = new ArrayList<AudioItem>();
        String entryTitle = "";
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                entryTitle = line.substring(line.indexOf(',') + 1).trim();
            } else if (line.length() > 0 && !line.startsWith("#")) {
                stations.add(new AudioItem(line, entryTitle.length() > 0 ? entryTitle : title, description,
                        TrackType.LIVE_STREAM, "", "", ""));
                entryTitle = "";
            }
        }
        return stations;
    }
}
