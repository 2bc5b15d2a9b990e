package t3.utils;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Text helpers for raw text: whitespace normalisation and unescaping of quoted literals.
 */
@SuppressWarnings("deprecation")
public class TextUtils {

    /**
     * Protected so that TextUtils2 can extend it.
     */
    protected TextUtils() {
    }

    /**
     * Trims the text and collapses each run of whitespace (line breaks included) into one space.
     * Null gives "".
     */
    public static String normalize(String text) {
        return text == null ? "" : text.trim().replaceAll("\\s+", " ");
    }

    /**
     * Resolves the backslash escapes of a JavaScript string literal (\', \", \\, \n, \t, \\uXXXX ...).
     */
    public static String unescape(String text) {
        // Null stays null, unlike normalize, which gives "".
        return text == null ? null : StringEscapeUtils.unescapeEcmaScript(text);
    }
}
