/*
 * Holds one fixed unit of a migration from SQL and turns it into a plain map and back for saving.
 * toMap writes each field under its own name, with the two enums as their constant names; fromMap
 * reads the same keys and looks the enums up by name, so both methods must keep the same key set.
 */
package t3.utils.sqlimport;

import java.util.HashMap;
import java.util.Map;

import t3.utils.export.InsertionMode;

/**
 * One unit of a migration from SQL: the rows of a query (and the query counting them) into a
 * collection.
 */
public class SqlImportUnit {

    private final String sourceName;
    private final String query;
    private final String countQuery;
    private final String targetDatabase;
    private final String targetCollection;
    private final ImportSourceType sourceType;
    private final InsertionMode insertionMode;

    public SqlImportUnit(String sourceName, String query, String countQuery, String targetDatabase, String targetCollection,
            ImportSourceType sourceType, InsertionMode insertionMode) {
        this.sourceName = sourceName;
        this.query = query;
        this.countQuery = countQuery;
        this.targetDatabase = targetDatabase;
        this.targetCollection = targetCollection;
        this.sourceType = sourceType;
        this.insertionMode = insertionMode;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getQuery() {
        return query;
    }

    public String getCountQuery() {
        return countQuery;
    }

    public String getTargetDatabase() {
        return targetDatabase;
    }

    public String getTargetCollection() {
        return targetCollection;
    }

    public ImportSourceType getSourceType() {
        return sourceType;
    }

    /** How the rows are written into the collection. */
    public InsertionMode getImportOptions() {
        return insertionMode;
    }

    /**
     * Both enums must be set: a null sourceType or insertionMode throws NullPointerException at
     * name().
     */
    public Map toMap() {
        Map map = new HashMap<>();
        map.put("sourceName", sourceName);
        map.put("query", query);
        map.put("countQuery", countQuery);
        map.put("targetDatabase", targetDatabase);
        map.put("targetCollection", targetCollection);
        map.put("sourceType", sourceType.name());
        map.put("insertionMode", insertionMode.name());
        return map;
    }

    /**
     * Missing string keys come back as null, but both enum keys are required. A missing one makes
     * valueOf throw NullPointerException, and an unknown name makes it throw
     * IllegalArgumentException. valueOf is case-sensitive, so "TABLE" gives ImportSourceType.TABLE
     * while "table" throws.
     */
    public static SqlImportUnit fromMap(Map map) {
        return new SqlImportUnit((String) map.get("sourceName"), (String) map.get("query"), (String) map.get("countQuery"),
                (String) map.get("targetDatabase"), (String) map.get("targetCollection"), ImportSourceType.valueOf((String) map.get("sourceType")),
                InsertionMode.valueOf((String) map.get("insertionMode")));
    }
}
