package t3.utils;

import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Collection;
import java.util.Locale;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Text helpers for labels and messages: empty checks, shortening, plural forms, quoting.
 */
public final class TextUtils2 extends TextUtils {

    /**
     * Full English month names whatever the default locale, the day without a leading zero, and a
     * four-digit year.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.ENGLISH);

    private TextUtils2() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNullOrEmpty(String text) {
        return isEmpty(text);
    }

    public static boolean isBlank(String text) {
        return text == null || text.isBlank();
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    public static String nullIfEmpty(String text) {
        return isEmpty(text) ? null : text;
    }

    public static String trimToEmpty(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * Text longer than maxLength is cut and ends with "…", so that the result has maxLength characters.
     */
    public static String truncate(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // For example, "abcdef" at 4 gives "abc…". A maxLength of 0 or less still gives "…", one
        // character.
        return text.substring(0, Math.max(0, maxLength - 1)) + "\u2026";
    }

    /**
     * Text longer than maxLength is cut and ends with "...".
     */
    public static String abbreviate(String text, int maxLength) {
        // commons-lang throws for widths below 4, so smaller widths are raised to 4. For example,
        // "abcdefgh" at 6 gives "abc...", and null stays null.
        return StringUtils.abbreviate(text, Math.max(4, maxLength));
    }

    /**
     * The word with an "s" unless the count is one: pluralize("field", 2) is "fields".
     */
    public static String pluralize(String word, long count) {
        // Zero and negative counts take the plural.
        return count == 1 ? word : word + "s";
    }

    public static String singularOrPlural(String word, boolean singular) {
        return singular ? word : word + "s";
    }

    public static String nounForm(String word, boolean singular) {
        return singularOrPlural(word, singular);
    }

    /**
     * The count and the noun: countOf(3, "source") is "3 sources".
     */
    public static String countOf(long count, String word) {
        return count + " " + pluralize(word, count);
    }

    /**
     * The items' texts joined with " or ": "Pro or Ultimate".
     */
    public static <T> String join(Collection<T> items, Function<T, String> text) {
        // An empty collection gives "".
        return items.stream().map(text).collect(Collectors.joining(" or "));
    }

    public static String formatDate(TemporalAccessor date) {
        return date == null ? "" : DATE_FORMAT.format(date);
    }

    public static String toText(Object value) {
        return value == null ? "" : value.toString();
    }

    public static String asString(Object value) {
        // Unlike toText, null stays null.
        return value == null ? null : value.toString();
    }

    /**
     * Removes one pair of matching single or double quotes around the text.
     */
    public static String unquote(String text) {
        // Texts shorter than two characters are returned as they are, so a lone quote stays.
        if (text != null && text.length() >= 2) {
            char first = text.charAt(0);
            // Both ends must be the same quote character; mixed quotes, as in 'a", are left
            // unchanged.
            if ((first == '\'' || first == '"') && text.charAt(text.length() - 1) == first) {
                return text.substring(1, text.length() - 1);
            }
        }
        return text;
    }
}
