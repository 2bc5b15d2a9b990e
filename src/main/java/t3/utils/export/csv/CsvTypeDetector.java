package t3.utils.export.csv;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.util.Pair;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import t3.utils.document.FieldType;
import t3.utils.export.ColumnType;

/**
 * Reads CSV texts as typed values and guesses a column's type from a sample of its values.
 */
public final class CsvTypeDetector {

    /**
     * The types tried when guessing, narrowest first.
     */
    private static final ColumnType[] GUESSES = {
        ColumnType.INT32, ColumnType.INT64, ColumnType.DOUBLE, ColumnType.BOOLEAN, ColumnType.DATE, ColumnType.OBJECT_ID
    };

    private CsvTypeDetector() {
    }

    /**
     * The text as a value of the type, with that type; a text that is not of the type stays a
     * string.
     */
    public static Pair<FieldType, Object> parse(ColumnType type, String text) {
        // NumberFormatException and ObjectId's rejection of malformed hex are both
        // IllegalArgumentExceptions, so every failed conversion ends in the string pair below.
        try {
            switch (type) {
            case INT32:
                // Integer.valueOf takes no surrounding spaces or fraction, so "1.0" is not an
                // INT32; guessType trims before calling.
                return new Pair<>(type.type, Integer.valueOf(text));
            case INT64:
                return new Pair<>(type.type, Long.valueOf(text));
            case DOUBLE:
                return new Pair<>(type.type, Double.valueOf(text));
            case DECIMAL128:
                // DECIMAL128 is not in GUESSES, so only a type chosen by the user reaches this
                // case.
                return new Pair<>(type.type, new Decimal128(new BigDecimal(text)));
            case BOOLEAN:
                // Boolean.valueOf turns any other text into false, so only the two words are
                // accepted; "yes" stays a string.
                if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
                    return new Pair<>(type.type, Boolean.valueOf(text));
                }
                break;
            case DATE:
                return new Pair<>(type.type, parseDate(text));
            case OBJECT_ID:
                return new Pair<>(type.type, new ObjectId(text));
            default:
                break;
            }
        } catch (IllegalArgumentException | DateTimeParseException e) {
            // not of the type: kept as text
        }
        return new Pair<>(FieldType.STRING, text);
    }

    /**
     * Tries an offset date-time, then an instant ending in Z, then a local date-time and last a
     * bare date, both read as UTC. A bare date becomes its midnight in UTC. Only the last failure
     * escapes, to parse's catch.
     */
    private static Date parseDate(String text) {
        try {
            return Date.from(OffsetDateTime.parse(text).toInstant());
        } catch (DateTimeParseException e) {
            try {
                return Date.from(Instant.parse(text));
            } catch (DateTimeParseException e2) {
                try {
                    return Date.from(LocalDateTime.parse(text).toInstant(ZoneOffset.UTC));
                } catch (DateTimeParseException e3) {
                    return Date.from(LocalDate.parse(text).atStartOfDay().toInstant(ZoneOffset.UTC));
                }
            }
        }
    }

    /**
     * The narrowest type that every non-empty value has; String when there is none.
     */
    public static ColumnType guessType(String[] values) {
        // A column of only null or empty values would pass every guess, so it is kept as STRING.
        boolean anyValue = false;
        for (String value : values) {
            anyValue |= value != null && !value.isEmpty();
        }
        if (!anyValue) {
            return ColumnType.STRING;
        }
        // The first type that every value passes wins, so the order of GUESSES decides.
        // "3000000000" fails INT32 and gives INT64.
        for (ColumnType type : GUESSES) {
            boolean all = true;
            for (String value : values) {
                // Null and empty values never count against a type. Double.valueOf also takes
                // forms such as "NaN" and "1e3".
                if (value != null && !value.isEmpty() && parse(type, value.trim()).getFirst() != type.type) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return type;
            }
        }
        return ColumnType.STRING;
    }

    /**
     * Whether dotted names make documents: no empty part, no name twice, and no name that is also
     * the parent of another ("a" beside "a.b").
     */
    public static boolean isValidFieldNames(List<String> names) {
        Set<String> seen = new HashSet<>();
        Set<String> parents = new HashSet<>();
        for (String name : names) {
            // A false return from seen.add means the name came earlier.
            if (!seen.add(name) || name.startsWith(".") || name.endsWith(".") || name.contains("..")) {
                return false;
            }
            // Records every prefix before a dot: "a.b.c" adds "a" and "a.b".
            for (int dot = name.indexOf('.'); dot >= 0; dot = name.indexOf('.', dot + 1)) {
                parents.add(name.substring(0, dot));
            }
        }
        // Checked once all names are in, so "a.b" listed before "a" is still rejected.
        for (String parent : parents) {
            if (seen.contains(parent)) {
                return false;
            }
        }
        return true;
    }
}
