package t3.utils.sqlexport.schema;

import java.util.ArrayList;
import java.util.List;

import t3.utils.sqlexport.naming.SqlNameBuilder;

/**
 * The tables a collection maps to, the collection's first, and the naming they were built with.
 */
public class SqlSchemaMapping {

    private final SqlNameBuilder identifierStrategy;
    /**
     * The list is handed out as it is by getTables, so callers add tables to this mapping
     * directly.
     */
    private final List<SqlTable> tables = new ArrayList<>();

    public SqlSchemaMapping(SqlNameBuilder identifierStrategy) {
        this.identifierStrategy = identifierStrategy;
    }

    public SqlNameBuilder getIdentifierStrategy() {
        return identifierStrategy;
    }

    public List<SqlTable> getTables() {
        return tables;
    }
}
