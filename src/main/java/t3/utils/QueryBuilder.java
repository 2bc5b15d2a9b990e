/*
 * Builds one mongo shell statement that loops over each collection name of the database and
 * prints, as JSON, the array that a find with the given filter and projection returns; sort, skip
 * and limit are chained on only when given.
 */
package t3.utils;

/**
 * Writes a value-search query as mongo shell code that runs it on every collection of the database.
 */
public final class QueryBuilder {

    private QueryBuilder() {
    }

    public static String build(String database, String query, String projection, String sort, int skip, int limit) {
        // Backslashes are escaped before quotes so that the backslashes added for quotes are not
        // doubled: a"b becomes a\"b.
        String db = "db.getSiblingDB(\"" + database.replace("\\", "\\\\").replace("\"", "\\\"") + "\")";
        StringBuilder find = new StringBuilder(db).append(".getCollection(name).find(")
                .append(orEmpty(query)).append(", ").append(orEmpty(projection)).append(")");
        if (sort != null && !sort.isBlank()) {
            find.append(".sort(").append(sort).append(")");
        }
        if (skip > 0) {
            find.append(".skip(").append(skip).append(")");
        }
        if (limit > 0) {
            find.append(".limit(").append(limit).append(")");
        }
        // The find chain uses the arrow function's parameter name, so it only works inside this
        // forEach.
        return db + ".getCollectionNames().forEach(name => printjson(" + find + ".toArray()));";
    }

    private static String orEmpty(String document) {
        // A null or blank part becomes {}, so find always gets two documents.
        return document == null || document.isBlank() ? "{}" : document;
    }
}
