package t3.utils.text;

import com.google.common.escape.Escaper;

/**
 * Escapers for text placed into other languages.
 */
public final class Escapers {

    /** Contents of a JavaScript string literal in single or double quotes. */
    public static final Escaper JS_STRING = com.google.common.escape.Escapers.builder()
            .addEscape('\\', "\\\\")
            .addEscape('"', "\\\"")
            .addEscape('\'', "\\'")
            .addEscape('\n', "\\n")
            .addEscape('\r', "\\r")
            .addEscape('\t', "\\t")
            .build();

    /**
     * This class holds constants only. JS_STRING replaces each character once, so the backslashes
     * it adds are not escaped again. For example, a"b becomes a\"b.
     */
    private Escapers() {
    }
}
