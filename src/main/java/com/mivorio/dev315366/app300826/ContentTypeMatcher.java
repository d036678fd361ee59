package com.mivorio.dev315366.app300826;

import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/**
 * Tells whether a connection's content type is one of a list of MIME types.
 */
final class ContentTypeMatcher {

    private ContentTypeMatcher() {
    }

    static boolean matches(URLConnection conn, Collection types) {
        String contentType = conn.getContentType();
        if (contentType == null) {
            return false;
        }
        int semicolon = contentType.indexOf(';');
        if (semicolon != -1) {
            contentType = contentType.substring(0, semicolon);
        }
        return types.contains(contentType.trim().toLowerCase(Locale.US));
    }
}
