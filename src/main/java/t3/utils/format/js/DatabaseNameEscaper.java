package t3.utils.format.js;

import t3.utils.text.Escapers;

/**
 * Escapes a database name for use inside a double-quoted JavaScript string.
 */
public final class DatabaseNameEscaper {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private DatabaseNameEscaper() {
    }

    public static String escape(String name) {
        // The escaped result goes between double quotes in a JavaScript string.
        return Escapers.JS_STRING.escape(name);
    }
}
