/*
 * Classifies an image URI by its scheme prefix and strips that prefix for the fetcher.
 */
package com.evrarel.frame.http.image;

import java.util.Locale;

/**
 * The URI schemes that ImageStreamFetcher opens, e.g. "http://host/a.jpg", "file:///sdcard/a.png",
 * "assets://a.png", "drawable://2130837504" (a resource id) and "package://com.example.app" (an
 * app's icon). Anything else is UNKNOWN.
 */
public enum Scheme {
    HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS("assets"), DRAWABLE("drawable"), PACKAGE("package"), UNKNOWN("");

    private String uriPrefix;

    Scheme(String scheme) {
        // Each prefix is the scheme plus "://", so UNKNOWN's prefix is just "://", which is why
        // ofUri skips it.
        uriPrefix = scheme + "://";
    }

    public static Scheme ofUri(String uri) {
        if (uri != null) {
            for (Scheme scheme : values()) {
                if (scheme != UNKNOWN && scheme.belongsTo(uri)) {
                    return scheme;
                }
            }
        }
        return UNKNOWN;
    }

    private boolean belongsTo(String uri) {
        return uri.toLowerCase(Locale.US).startsWith(uriPrefix);
    }

    /**
     * Strips this scheme's prefix; a string without it comes back unchanged.
     */
    public String crop(String uri) {
        if (this == UNKNOWN || !belongsTo(uri)) {
            return uri;
        }
        return uri.substring(uriPrefix.length());
    }
}
