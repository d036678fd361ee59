/*
 * Checks four playlist parsers (M3U, PLS, XSPF and ASX). Each parser takes the playlist text plus
 * a fallback title and description and returns AudioItems. Entries without their own title take
 * the fallback title "Entry". Text in the wrong format yields an IOException, except for M3U,
 * which gives an empty list.
 */
package com.mivorio.dev315366.app300826;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.List;

import org.junit.Test;

public class PlaylistParserTest {
    /**
     * uriTitles holds URI and title pairs, so the expected count is half its length. With 3
     * strings, for example, one station is expected and the third string is never checked. Every
     * item must be LIVE_STREAM.
     */
    private static void assertStations(List<AudioItem> stations, String... uriTitles) {
        assertEquals(uriTitles.length / 2, stations.size());
        for (int i = 0; i < stations.size(); i++) {
            assertEquals(uriTitles[2 * i], stations.get(i).getUri());
            assertEquals(uriTitles[2 * i + 1], stations.get(i).getTitle());
            assertEquals(TrackType.LIVE_STREAM, stations.get(i).getType());
        }
    }

    @Test
    public void eachParserReadsItsStationsWithTitlesOrTheEntrysTitle() throws Exception {
        // The #EXTINF title goes to the line that follows it; the blank line and the "# note"
        // comment give no entry, and the second URI without #EXTINF takes the fallback title.
        assertStations(M3uParser.parse("#EXTM3U\n#EXTINF:-1,One\nhttp://a/1\n\n# note\nhttp://a/2\n", "Entry", "d"),
                "http://a/1", "One", "http://a/2", "Entry");
        // Shows a leading blank line, CRLF line ends, and File2 listed before File1; the result
        // still follows the entry numbers, and only entry 1 has a Title.
        assertStations(PlsParser.parse("\n[playlist]\r\nFile2=http://a/2\r\nFile1=http://a/1\r\nTitle1=One\r\n"
                + "NumberOfEntries=2\r\n", "Entry", "d"), "http://a/1", "One", "http://a/2", "Entry");
        // The spaces around the second location are trimmed, and creator and album become the
        // item's artist and album.
        List<AudioItem> xspf = XspfParser.parse("<playlist xmlns=\"http://xspf.org/ns/0/\"><trackList>"
                + "<track><location>http://a/1</location><title>One</title><creator>Me</creator><album>Al</album>"
                + "</track><track><location> http://a/2 </location></track></trackList></playlist>", "Entry", "d");
        assertStations(xspf, "http://a/1", "One", "http://a/2", "Entry");
        assertEquals("Me", xspf.get(0).getArtist());
        assertEquals("Al", xspf.get(0).getAlbum());
        // Element names are matched in either case (Entry/entry, Ref/ref), and the playlist's own
        // Title "List" is not used for any entry.
        assertStations(AsxParser.parse("<ASX version=\"3.0\"><Title>List</Title><Entry><Title>One</Title>"
                + "<Ref href=\"http://a/1\"/></Entry><entry><ref href=\"http://a/2\"/></entry></ASX>", "Entry", "d"),
                "http://a/1", "One", "http://a/2", "Entry");
    }

    @Test
    public void xmlParsersOpenNoDtdThePlaylistNames() throws Exception {
        // The DOCTYPE names an external DTD and the playlist element has no namespace, yet the
        // track is still read.
        assertStations(XspfParser.parse("<?xml version=\"1.0\"?><!DOCTYPE playlist SYSTEM \"xspf.dtd\"><playlist>"
                + "<trackList><track><location>http://a/1</location></track></trackList></playlist>", "Entry", "d"),
                "http://a/1", "Entry");
    }

    @Test
    public void parsersRefuseTextNotInTheirFormat() throws Exception {
        // Only a header and a comment: the result is an empty list rather than an exception.
        assertStations(M3uParser.parse("#EXTM3U\n# nothing\n", "Entry", "d"));
        String page = "<html><body><p>Not found</body></html>";
        // Each of the three other parsers must throw IOException on an HTML page; the fail message
        // gives the index of the parser that accepted it.
        for (int i = 0; i < 3; i++) {
            try {
                if (i == 0) {
                    PlsParser.parse(page, "Entry", "d");
                } else if (i == 1) {
                    XspfParser.parse(page, "Entry", "d");
                } else {
                    AsxParser.parse(page, "Entry", "d");
                }
                fail("parser " + i + " read a page");
            } catch (IOException expected) {
            }
        }
    }
}
