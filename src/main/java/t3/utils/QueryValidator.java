package t3.utils;

import java.util.EnumMap;
import java.util.Map;

import org.bson.BsonDocument;
import org.bson.BsonInvalidOperationException;
import org.bson.json.JsonParseException;

import t3.utils.exceptions.ParseException;

/**
 * Checks that the query parts are JSON documents (shell syntax such as ObjectId("...") allowed).
 * An empty part is valid.
 */
public final class QueryValidator {

    private QueryValidator() {
    }

    /**
     * The parts that do not parse, with their errors; empty when all are valid.
     */
    public static Map<QueryPart, ParseException> validate(String query, String projection, String sort) {
        // EnumMap keeps the parts in declaration order: query, projection, sort.
        Map<QueryPart, ParseException> problems = new EnumMap<>(QueryPart.class);
        check(QueryPart.QUERY, query, problems);
        check(QueryPart.PROJECTION, projection, problems);
        check(QueryPart.SORT, sort, problems);
        return problems;
    }

    private static void check(QueryPart part, String text, Map<QueryPart, ParseException> problems) {
        // Blank parts are never reported.
        if (text == null || text.isBlank()) {
            return;
        }
        try {
            // Only a document parses; a top-level array or plain value fails here.
            BsonDocument.parse(text);
        } catch (JsonParseException | IllegalArgumentException | BsonInvalidOperationException e) {
            // The position given is always 0, so only the message tells where parsing failed.
            problems.put(part, new ParseException(e.getMessage(), 0));
        }
    }
}
