package t3.utils.sqlexport;

import java.util.Map;

import t3.sqlnosql.PendingStatement;
import t3.utils.sqlexport.schema.SqlColumn;
import t3.utils.sqlexport.schema.SqlTable;

/**
 * A statement of a migration's script, the table it is about (null for one about several), where
 * in its text each column's name starts, and a statement to run after the data, if any.
 */
class ScriptStatement {

    private final SqlTable table;
    private final PendingStatement statement;
    /**
     * Filled only for CREATE TABLE statements; empty for the others ScriptBuilder builds.
     */
    private final Map<SqlColumn, Integer> columnOffsets;
    /**
     * Null when there is none; the exporter queues the ones that are set.
     */
    private final PendingStatement followUp;

    ScriptStatement(SqlTable table, PendingStatement statement, Map<SqlColumn, Integer> columnOffsets, PendingStatement followUp) {
        this.table = table;
        this.statement = statement;
        this.columnOffsets = columnOffsets;
        this.followUp = followUp;
    }

    SqlTable getTable() {
        return table;
    }

    PendingStatement getStatement() {
        return statement;
    }

    Map getColumnOffsets() {
        return columnOffsets;
    }

    PendingStatement getFollowUp() {
        return followUp;
    }
}
