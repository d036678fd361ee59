package com.mivorio.dev315366.app300826;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads an ASX playlist: entry elements with a title and a ref href (tag names in any case).
 */
public final class AsxParser
{
    public static final List<String> MIME_TYPES = Arrays.asList("video/x-ms-asf", "audio/x-ms-asx");

    /**
     * Returns the playlist's stations; those without a title get the given one.
     */
    public static List<AudioItem> parse(String text, String title, String description) throws IOException
    {
        NodeList elements = XspfParser.parseXml(text).getElementsByTagName("*");
        List<AudioItem> stations = new ArrayList<AudioItem>();
        for (int i = 0; i < elements.getLength(); i++) {
            Element entry = (Element) elements.item(i);
            if (entry.getNodeName().equalsIgnoreCase("entry")) {
                String entryTitle = XspfParser.childText(entry, "title");
                NodeList refs = entry.getElementsByTagName("*");
                for (int j = 0; j < refs.getLength(); j++) {
                    Element ref = (Element) refs.item(j);
                    if (ref.getNodeName().equalsIgnoreCase("ref")) {
                        stations.add(new AudioItem(ref.getAttribute("href"),
                                entryTitle.length() > 0 ? entryTitle : title, description,
                                TrackType.LIVE_STREAM, "", "", ""));
                    }
                }
            }
        }
        return stations;
    }
}
