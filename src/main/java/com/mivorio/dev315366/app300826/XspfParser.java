package com.mivorio.dev315366.app300826;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads an XSPF playlist: track elements with location, title, creator and album.
 */
public final class XspfParser
{
    /**
     * Arrays.asList gives a fixed-size list, so adding a type to it throws.
     */
    public static final List<String> MIME_TYPES = Arrays.asList("application/xspf+xml");

    /**
     * Returns the playlist's stations; those without a title get the given one.
     */
    public static List<AudioItem> parse(String text, String title, String description) throws IOException
    {
        // Matches track elements at any depth, in document order.
        NodeList tracks = parseXml(text).getElementsByTagName("track");
        List<AudioItem> stations = new ArrayList<AudioItem>();
        for (int i = 0; i < tracks.getLength(); i++) {
            Element track = (Element) tracks.item(i);
            String location = childText(track, "location");
            String entryTitle = childText(track, "title");
            // A track without a location is skipped; every kept entry is typed a live stream.
            if (location.length() > 0) {
                stations.add(new AudioItem(location, entryTitle.length() > 0 ? entryTitle : title, description,
                        TrackType.LIVE_STREAM, childText(track, "creator"), childText(track, "album"), ""));
            }
        }
        return stations;
    }

    /**
     * Parse and configuration failures both come out as IOException, so callers handle one type.
     */
    static Document parseXml(String text) throws IOException
    {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // a DTD or entity outside the text reads as empty: the parser opens no file or host a playlist names
            builder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    return new InputSource(new StringReader(""));
                }
            });
            return builder.parse(new InputSource(new StringReader(text)));
        } catch (SAXException e) {
            throw new IOException(e);
        } catch (ParserConfigurationException e) {
            throw new IOException(e);
        }
    }

    /**
     * Returns the trimmed text of the element's first child element of that name (in any case), or "".
     */
    static String childText(Element element, String name)
    {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // Only direct children are checked; the name match ignores case, so <Location> counts
            // as location.
            if (children.item(i).getNodeName().equalsIgnoreCase(name)) {
                // getTextContent joins nested text, e.g. <title> <b>x</b> </title> gives "x" after
                // trimming.
                return children.item(i).getTextContent().trim();
            }
        }
        return "";
    }
}
