package t3.utils.sqlimport;

/**
 * Where a unit of a migration from SQL got its query: written by hand, built for a table, or
 * taken from a data model made in a modelling tool.
 */
public enum ImportSourceType {
    QUERY,
    TABLE,
    /**
     * SqlImportUnit saves these by name and reads them back with valueOf, so renaming one breaks
     * saved units.
     */
    HACKOLADE
}
