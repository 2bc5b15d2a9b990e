/*
 * Answers where tables, columns and per-document rows begin in an exported SQL script, using maps
 * such as those SqlScriptExporter.createLookup passes in; each getter returns null when its map is
 * absent or holds no entry for the key.
 */
package t3.utils.sqlexport;

import java.util.List;
import java.util.Map;

import t3.utils.sqlexport.schema.SqlColumn;
import t3.utils.sqlexport.schema.SqlTable;

/**
 * Looks up the output locations recorded during an export to an SQL script.
 */
public class ExportedIdLookup {
    private Map tableIdMap;
    private Map columnIdMap;/*<SqlColumn,Long>*/
    private List rowIdMaps;

    public ExportedIdLookup(Map tableIdMap, Map columnIdMap, List rowIdMaps) {
        this.tableIdMap = tableIdMap;
        this.columnIdMap = columnIdMap;
        this.rowIdMaps = rowIdMaps;
    }

    public Long getTableId(SqlTable table) {
        if (tableIdMap == null)
            return null;
        return (Long) tableIdMap.get(table);
    }

    public Long getColumnId(SqlColumn column) {
        if (columnIdMap == null)
            return null;
        return (Long) columnIdMap.get(column);
    }

    /**
     * entityIndex is the document's position in export order: with three documents recorded,
     * indexes 0 to 2 give offsets, and 3 or -1 give null.
     */
    public Long getRowId(int entityIndex, SqlTable table) {
        if (rowIdMaps == null)
            return null;
        if (entityIndex < 0)
            return null;
        if (entityIndex >= rowIdMaps.size())
            return null;
        Map tableMap = (Map) rowIdMaps.get(entityIndex); // get the table map at the given index
        return (Long) tableMap.get(table);
    }
}
