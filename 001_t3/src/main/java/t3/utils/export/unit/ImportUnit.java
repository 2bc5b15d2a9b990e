package t3.utils.export.unit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import t3.utils.export.imports.ExportSource;
import t3.utils.export.imports.ExportSpec;
import t3.utils.export.sqlimport.ColumnMapping;
import t3.utils.export.sqlimport.SqlImportOptions;

/**
 * Imports the rows of a SQL table into a collection (the target).
 */
public class ImportUnit extends ExportSpec {

    private UUID sourceConnectionId;
    private String sourceDatabase;
    private String sourceSchema;
    private String sourceTable;
    private List<ColumnMapping> columnMappings = new ArrayList<>();
    private SqlImportOptions sqlOptions;

    public ImportUnit(UUID sourceConnectionId, String sourceDatabase, String sourceSchema, String sourceTable,
                      List<ColumnMapping> columnMappings, SqlImportOptions sqlOptions, ExportSource target) {
        super(target);
        this.sourceConnectionId = sourceConnectionId;
        this.sourceDatabase = sourceDatabase;
        this.sourceSchema = sourceSchema;
        this.sourceTable = sourceTable;
        this.columnMappings = new ArrayList<>(columnMappings);
        this.sqlOptions = sqlOptions;
    }

    public UUID getSourceConnectionId() {
        return sourceConnectionId;
    }

    public String getSourceDatabase() {
        return sourceDatabase;
    }

    public String getSourceSchema() {
        return sourceSchema;
    }

    public String getSourceTable() {
        return sourceTable;
    }

    public List<ColumnMapping> getColumnMappings() {
        return columnMappings;
    }

    public SqlImportOptions getSqlOptions() {
        return sqlOptions;
    }

    public UUID getTargetConnectionId() {
        return getTargetSpec().getConnectionId();
    }

    public String getTargetDatabase() {
        return getTargetSpec().getDatabaseName();
    }

    public String getTargetCollection() {
        return getTargetSpec().getCollectionName();
    }
}
