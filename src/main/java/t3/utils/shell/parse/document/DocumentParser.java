/*
 * Parses shell-printed text by hand-written recursive descent over a single cursor. parseAt stores
 * the text, position and mode in fields, and parseValue dispatches on the first character. The
 * object, list, string, regex, number and constructor readers each advance pos past what they
 * consumed. The value is first built from org.bson Document, List and driver types; toElement then
 * turns it into the DocumentRecord, DocumentObject and DocumentArray tree that callers get.
 * Because the cursor lives in fields, one instance must not parse two texts at once, and each
 * public call resets it.
 */
package t3.utils.shell.parse.document;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.bson.BsonBinary;
import org.bson.BsonBinarySubType;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;

import t3.utils.document.DocumentArray;
import t3.utils.document.DocumentElement;
import t3.utils.document.DocumentObject;
import t3.utils.document.DocumentRecord;
import t3.utils.document.FieldType;
import t3.utils.exceptions.ParseException;

/**
 * Reads documents and arrays as the shells print them: JSON, plus unquoted keys, single-quoted
 * strings, trailing commas, regular expressions and the shell's constructors (ObjectId, ISODate,
 * NumberLong, Long, NumberInt, Int32, NumberDecimal, Decimal128, Double, Timestamp, BinData, UUID,
 * MinKey, MaxKey, new Date). In strict mode only JSON is accepted.
 */
public class DocumentParser {

    /**
     * Parser state shared by every private method; it is meaningful only during one parseDocument,
     * parse or parseArray call.
     */
    private String text;
    private int pos;
    private boolean strict;

    /**
     * Parses the document that starts at offset (after white space). Returns the offset just past
     * it and the DocumentRecord, or a null record when no '{' starts there.
     */
    public Pair<Integer, Object> parseDocument(String text, int offset, boolean strict) throws ParseException {
        // parseAt returns the original offset with a null value when the text at offset doesn't
        // open with '{', so callers can probe without catching.
        Pair<Integer, Object> parsed = parseAt(text, offset, strict, '{');
        if (parsed.getSecond() == null) {
            return parsed;
        }
        DocumentRecord record = new DocumentRecord();
        ((Document) parsed.getSecond()).forEach((name, value) -> record.addField(toElement(name, value)));
        return new Pair<>(parsed.getFirst(), record);
    }

    /** The top-level fields of the document that the text holds. */
    public Map<String, DocumentElement> parse(String text, boolean strict) throws ParseException {
        // Unlike parseDocument, a missing '{' is an error here, reported at offset 0, and any text
        // after the closing brace is ignored.
        Pair<Integer, Object> parsed = parseDocument(text, 0, strict);
        if (parsed.getSecond() == null) {
            throw new ParseException("Expected a document", 0);
        }
        Map<String, DocumentElement> fields = new LinkedHashMap<>();
        ((DocumentRecord) parsed.getSecond()).getFields().forEach(field -> fields.put(field.getName(), field));
        return fields;
    }

    /** Like parseDocument, for an array that starts at offset; the value is a DocumentArray. */
    public Pair<Integer, Object> parseArray(String text, int offset, boolean strict) throws ParseException {
        Pair<Integer, Object> parsed = parseAt(text, offset, strict, '[');
        // The array itself gets an empty name, and its items are named by index: "0", "1" and so
        // on.
        return parsed.getSecond() == null ? parsed : new Pair<>(parsed.getFirst(), toElement("", parsed.getSecond()));
    }

    private static DocumentElement toElement(String name, Object value) {
        if (value instanceof Document) {
            DocumentObject object = new DocumentObject(name);
            ((Document) value).forEach((key, field) -> object.addField(toElement(key, field)));
            return object;
        } else if (value instanceof List) {
            DocumentArray array = new DocumentArray(name);
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                array.addElement(toElement(String.valueOf(i), list.get(i)));
            }
            return array;
        }
        return new DocumentElement(name, typeOf(value), value);
    }

    /**
     * Covers every leaf type that parseValue can produce. The last line relies on MaxKey being the
     * only type left once MinKey is excluded.
     */
    private static FieldType typeOf(Object value) {
        if (value == null) return FieldType.NULL;
        if (value instanceof String) return FieldType.STRING;
        if (value instanceof Integer) return FieldType.INT32;
        if (value instanceof Long) return FieldType.INT64;
        if (value instanceof Double) return FieldType.DOUBLE;
        if (value instanceof Boolean) return FieldType.BOOLEAN;
        if (value instanceof Date) return FieldType.DATE;
        if (value instanceof ObjectId) return FieldType.OBJECT_ID;
        if (value instanceof Decimal128) return FieldType.DECIMAL128;
        if (value instanceof BsonTimestamp) return FieldType.TIMESTAMP;
        if (value instanceof Binary) return FieldType.BINARY;
        if (value instanceof BsonRegularExpression) return FieldType.REGEX;
        return value instanceof MinKey ? FieldType.MIN_KEY : FieldType.MAX_KEY;
    }

    private Pair<Integer, Object> parseAt(String text, int offset, boolean strict, char open) throws ParseException {
        this.text = text;
        this.pos = offset;
        this.strict = strict;
        // White space before the opening character is skipped. If the character doesn't match, the
        // moved pos is dropped and the caller's offset is returned.
        skipSpace();
        if (pos >= text.length() || text.charAt(pos) != open) {
            return new Pair<>(offset, null);
        }
        Object value = parseValue();
        // The returned offset is just past the closing bracket; trailing text is left unchecked.
        return new Pair<>(pos, value);
    }

    private Object parseValue() throws ParseException {
        skipSpace();
        if (pos >= text.length()) {
            throw error("Unexpected end of text");
        }
        char c = text.charAt(pos);
        if (c == '{') {
            return parseObject();
        } else if (c == '[') {
            return parseList();
        } else if (c == '"' || c == '\'' && !strict) {
            return parseString();
        } else if (c == '/' && !strict) {
            return parseRegex();
        } else if (c == '-' || c == '+' || Character.isDigit(c) || c == '.') {
            return parseNumber();
        }
        String word = parseIdentifier();
        switch (word) {
            case "true":
                return true;
            case "false":
                return false;
            case "null":
                return null;
            default:
                // In strict mode only true, false and null are accepted as bare words.
                if (strict) {
                    throw error("Unexpected '" + word + "'");
                }
                return parseConstant(word);
        }
    }

    /**
     * "new" is dropped and the next word is read again, so new Date(0) and Date(0) give the same
     * value. undefined maps to null.
     */
    private Object parseConstant(String word) throws ParseException {
        switch (word) {
            case "undefined":
                return null;
            case "Infinity":
                return Double.POSITIVE_INFINITY;
            case "NaN":
                return Double.NaN;
            case "new":
                skipSpace();
                return parseConstant(parseIdentifier());
            default:
                return parseConstructor(word);
        }
    }

    private Object parseConstructor(String name) throws ParseException {
        // expect skips white space first, so "ObjectId (...)" is accepted. Arguments are parsed
        // before the name is checked, so an unknown name fails only after its argument list.
        expect('(');
        List<Object> args = new ArrayList<>();
        skipSpace();
        while (!peek(')')) {
            // Arguments are full values, which allows nested forms such as Timestamp({t: 5, i:
            // 1}).
            args.add(parseValue());
            skipSpace();
            if (!peek(')')) {
                expect(',');
            }
        }
        expect(')');
        // Most constructors use only the first argument. A missing one is null, which gives a
        // fresh ObjectId or the current Date.
        Object first = args.isEmpty() ? null : args.get(0);
        // Casts, number parsing and a missing second argument throw RuntimeExceptions, which the
        // catch turns into a ParseException at the position after ')'. The unknown-name
        // ParseException passes through as it is.
        try {
            switch (name) {
                case "ObjectId":
                    return first == null ? new ObjectId() : new ObjectId((String) first);
                case "ISODate":
                case "Date":
                    if (first == null) {
                        return new Date();
                    }
                    // A number is taken as epoch milliseconds, so Date(1000) is one second after
                    // the epoch; a string goes to toDate.
                    return first instanceof Number ? new Date(((Number) first).longValue()) : toDate((String) first);
                case "NumberLong":
                case "Long":
                    // Accepts a string or any number, so NumberLong("42") and NumberLong(42) both
                    // give 42L; a double argument is truncated, e.g. NumberLong(2.9) gives 2.
                    return first instanceof String ? Long.parseLong((String) first) : ((Number) first).longValue();
                case "NumberInt":
                case "Int32":
                    return first instanceof String ? Integer.parseInt((String) first) : ((Number) first).intValue();
                case "NumberDecimal":
                case "Decimal128":
                    // Uses the argument's toString, so NumberDecimal("1.10") keeps its scale,
                    // while NumberDecimal(1.10) passes the double's text "1.1". A missing argument
                    // fails with a NullPointerException, reported as invalid arguments.
                    return Decimal128.parse(first.toString());
                case "Double":
                    return first instanceof String ? Double.parseDouble((String) first) : ((Number) first).doubleValue();
                case "Timestamp":
                    // Accepts both the printed form Timestamp({t: 5, i: 1}) and the form
                    // Timestamp(5, 1); each gives seconds 5 and increment 1.
                    if (first instanceof Document) {
                        Document ts = (Document) first;
                        return new BsonTimestamp(((Number) ts.get("t")).intValue(), ((Number) ts.get("i")).intValue());
                    }
                    return new BsonTimestamp(((Number) first).intValue(), ((Number) args.get(1)).intValue());
                case "BinData":
                    // The first argument is the subtype, narrowed to a byte; the second is base64
                    // text, and malformed text throws and is reported as invalid arguments.
                    return new Binary(((Number) first).byteValue(), Base64.getDecoder().decode((String) args.get(1)));
                case "UUID":
                    // BsonBinary turns the UUID into 16 bytes in the standard layout, which
                    // matches the UUID_STANDARD subtype given.
                    return new Binary(BsonBinarySubType.UUID_STANDARD, new BsonBinary(UUID.fromString((String) first)).getData());
                case "MinKey":
                    return new MinKey();
                case "MaxKey":
                    return new MaxKey();
                default:
                    throw error("Unknown constructor " + name);
            }
        } catch (RuntimeException e) {
            throw error("Invalid arguments of " + name + ": " + e.getMessage());
        }
    }

    /**
     * Instant.parse handles the UTC form ending in 'Z'. Strings it rejects are tried as
     * OffsetDateTime, and a failure there propagates to parseConstructor's catch.
     */
    private static Date toDate(String text) {
        try {
            return Date.from(Instant.parse(text));
        } catch (RuntimeException e) {
            return Date.from(OffsetDateTime.parse(text).toInstant());
        }
    }

    private Document parseObject() throws ParseException {
        expect('{');
        Document document = new Document();
        skipSpace();
        // peek has already checked that pos is inside the text before charAt reads the key's first
        // character.
        while (!peek('}')) {
            String key;
            char c = text.charAt(pos);
            // Strict mode requires double-quoted names. Lenient mode also takes single quotes or a
            // bare identifier such as $set.
            if (c == '"' || c == '\'' && !strict) {
                key = parseString();
            } else if (strict) {
                throw error("Expected a quoted name");
            } else {
                key = parseIdentifier();
            }
            expect(':');
            document.put(key, parseValue());
            skipSpace();
            // The loop re-checks for '}' after each comma and its white space, so a trailing comma
            // is accepted, as in {a: 1, }.
            if (!peek('}')) {
                expect(',');
                skipSpace();
            }
        }
        expect('}');
        return document;
    }

    private List<Object> parseList() throws ParseException {
        expect('[');
        List<Object> list = new ArrayList<>();
        skipSpace();
        // Same comma rule as objects, so [1, 2, ] yields two items.
        while (!peek(']')) {
            list.add(parseValue());
            skipSpace();
            if (!peek(']')) {
                expect(',');
                skipSpace();
            }
        }
        expect(']');
        return list;
    }

    private String parseString() throws ParseException {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == quote) {
                return sb.toString();
            } else if (c == '\n') {
                break;
            } else if (c != '\\') {
                sb.append(c);
            } else if (pos < text.length()) {
                char e = text.charAt(pos++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        if (pos + 4 > text.length()) {
                            throw error("Invalid escape");
                        }
                        sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                        pos += 4;
                        break;
                    default: sb.append(e);
                }
            }
        }
        throw error("Unterminated string");
    }

    /**
     * The pattern runs to the next unescaped '/', and a backslash skips the character after it, so
     * /a\/b/ keeps a\/b. The letters after the closing slash become the flags: /x/im gives "im".
     */
    private BsonRegularExpression parseRegex() throws ParseException {
        int start = ++pos;
        while (pos < text.length() && text.charAt(pos) != '/' && text.charAt(pos) != '\n') {
            pos += text.charAt(pos) == '\\' ? 2 : 1;
        }
        if (pos >= text.length() || text.charAt(pos) != '/') {
            throw error("Unterminated regular expression");
        }
        String pattern = text.substring(start, pos++);
        int flags = pos;
        while (pos < text.length() && Character.isLetter(text.charAt(pos))) {
            pos++;
        }
        return new BsonRegularExpression(pattern, text.substring(flags, pos));
    }

    /**
     * Scans digits, '.', 'e' or 'E', and a sign right after an exponent letter; any non-digit
     * among these makes the result a Double.
     */
    private Object parseNumber() throws ParseException {
        int start = pos;
        if (text.charAt(pos) == '-' || text.charAt(pos) == '+') {
            pos++;
        }
        // The sign, already consumed, picks positive or negative infinity.
        if (text.startsWith("Infinity", pos)) {
            pos += 8;
            return text.charAt(start) == '-' ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
        }
        boolean integral = true;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (c == '.' || c == 'e' || c == 'E' || (c == '-' || c == '+') && (text.charAt(pos - 1) == 'e' || text.charAt(pos - 1) == 'E')) {
                integral = false;
            } else if (!Character.isDigit(c)) {
                break;
            }
            pos++;
        }
        String number = text.substring(start, pos);
        try {
            if (integral) {
                long value = Long.parseLong(number);
                // Integral text is narrowed to Integer when it fits, so 42 is an Integer and
                // 3000000000 a Long. Text beyond the long range throws and is reported as "Invalid
                // number".
                return value == (int) value ? (Object) (int) value : (Object) value;
            }
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            throw error("Invalid number " + number);
        }
    }

    private String parseIdentifier() throws ParseException {
        int start = pos;
        // Identifiers are letters, digits, '_' and '$'; an empty match throws and names the
        // character found.
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_' || text.charAt(pos) == '$')) {
            pos++;
        }
        if (start == pos) {
            throw error("Unexpected character '" + text.charAt(pos) + "'");
        }
        return text.substring(start, pos);
    }

    /**
     * Running out of text while a bracket or argument list is open is an error, so every loop
     * built on peek ends instead of spinning.
     */
    private boolean peek(char c) throws ParseException {
        if (pos >= text.length()) {
            throw error("Unexpected end of text");
        }
        return text.charAt(pos) == c;
    }

    private void expect(char c) throws ParseException {
        skipSpace();
        if (!peek(c)) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private ParseException error(String message) {
        return new ParseException(message, pos);
    }
}
