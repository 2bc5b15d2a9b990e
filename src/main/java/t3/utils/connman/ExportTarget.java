package t3.utils.connman;

/**
 * What a SQL connection is chosen or looked up for.
 */
public enum ExportTarget {
    /**
     * SQL_IMPORT asks for a source connection; any other value asks for a target.
     */
    SQL_IMPORT,
    MIGRATION_TO_SQL
}
