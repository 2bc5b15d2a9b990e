/*
 * Describes one import from a SQL table into a collection: the SQL connection, database, schema
 * and table to read, the column-to-field mappings, the SqlImportOptions, and a target ExportSource
 * kept by the base class that names the connection, database, collection, insertion mode and
 * masking. getSummaries lists what is still missing before a run, and toMap and fromMap turn the
 * unit into a map of plain values and back. The target getters go through getTargetSpec() without
 * a null check, so they need a target set.
 */
package t3.utils.export.unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnitFactory;

import t3.utils.connman.Connection;
import t3.utils.document.ArrayCreationMode;
import t3.utils.document.FieldType;
import t3.utils.export.InsertionMode;
import t3.utils.export.imports.ExportSource;
import t3.utils.export.imports.ExportSpec;
import t3.utils.export.options.ErrorHandling;
import t3.utils.export.options.NullHandling;
import t3.utils.export.sqlimport.ColumnMapping;
import t3.utils.export.sqlimport.SqlImportOptions;
import t3.utils.sqlexport.JobError;

/**
 * Imports the rows of a SQL table into a collection (the target).
 */
public class ImportUnit extends ExportSpec {

    /**
     * Null until an SQL connection is chosen; getSummaries reports that case.
     */
    private UUID sourceConnectionId;
    private String sourceDatabase;
    private String sourceSchema;
    private String sourceTable;
    private List<ColumnMapping> columnMappings = new ArrayList<>();
    private SqlImportOptions sqlOptions;

    /** A unit with no source and no target yet. */
    public ImportUnit() {
        super(null);
        // fromMap relies on this instance existing, because it sets each option on it.
        this.sqlOptions = new SqlImportOptions();
    }

    public ImportUnit(UUID sourceConnectionId, String sourceDatabase, String sourceSchema, String sourceTable,
                      List<ColumnMapping> columnMappings, SqlImportOptions sqlOptions, ExportSource target) {
        super(target);
        this.sourceConnectionId = sourceConnectionId;
        this.sourceDatabase = sourceDatabase;
        this.sourceSchema = sourceSchema;
        this.sourceTable = sourceTable;
        // Copied, so later changes to the caller's list don't reach the unit; setColumnMappings,
        // unlike this, keeps the list it is given.
        this.columnMappings = new ArrayList<>(columnMappings);
        this.sqlOptions = sqlOptions;
    }

    public UUID getSourceConnectionId() {
        return sourceConnectionId;
    }

    public void setSourceConnectionId(UUID sourceConnectionId) {
        this.sourceConnectionId = sourceConnectionId;
    }

    public void setSourceDatabase(String sourceDatabase) {
        this.sourceDatabase = sourceDatabase;
    }

    public void setSourceSchema(String sourceSchema) {
        this.sourceSchema = sourceSchema;
    }

    public void setSourceTable(String sourceTable) {
        this.sourceTable = sourceTable;
    }

    /** The included columns; null until a table's schema was read. */
    public void setColumnMappings(List<ColumnMapping> columnMappings) {
        this.columnMappings = columnMappings;
    }

    public InsertionMode getInsertionMode() {
        // Needs a target to be set, because getTargetSpec() is dereferenced directly.
        return getTargetSpec().getInsertionMode();
    }

    /**
     * What keeps the unit from running against the target connection (null when there is none):
     * each a description.
     */
    public List<JobError> getSummaries(Connection targetConnection) {
        // Collects every problem instead of stopping at the first, and an empty list means nothing
        // blocks a run. For example a unit with a connection and a table, an empty mapping list
        // and no target connection gives No columns and No target collection.
        List<JobError> errors = new ArrayList<>();
        if (sourceConnectionId == null) {
            errors.add(new JobError("No SQL connection", "No SQL connection is selected."));
        }
        // Columns are checked only once a table is chosen, so a missing table is reported on its
        // own.
        if (sourceTable == null) {
            errors.add(new JobError("No source table", "No source table is selected."));
        } else if (columnMappings == null || columnMappings.isEmpty()) {
            errors.add(new JobError("No columns", "No column is included."));
        }
        // The order matters: getTargetSpec() is tested for null before getTargetDatabase and
        // getTargetCollection, which dereference it.
        if (targetConnection == null || getTargetSpec() == null || getTargetDatabase() == null || getTargetCollection() == null) {
            errors.add(new JobError("No target collection", "No target collection is selected."));
        }
        return errors;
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

    /** The unit's saved form: its source, included columns, options and target. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("sourceConnectionId", sourceConnectionId);
        map.put("sourceDatabase", sourceDatabase);
        map.put("sourceSchema", sourceSchema);
        map.put("sourceTable", sourceTable);
        // Null mappings leave the key out, and fromMap turns a missing key back into null.
        if (columnMappings != null) {
            // plain lists: the saved state's file can't take the JDK's immutable ones
            map.put("columnMappings", columnMappings.stream().map(m -> new ArrayList<>(List.of(m.getSqlName(), m.getSqlType(), m.getFieldName(),
                    m.getMongoType().name()))).collect(Collectors.toList()));
        }
        // Enums are saved by name and read back with valueOf.
        map.put("nullHandling", sqlOptions.getNullHandling().name());
        map.put("errorHandling", sqlOptions.getErrorHandling().name());
        map.put("arrayCreation", sqlOptions.getArrayCreation().name());
        map.put("embeddedDocuments", sqlOptions.isEmbeddedDocumentsEnabled());
        ExportSource target = getTargetSpec();
        // A unit without a target saves no target keys; fromMap checks insertionMode to tell
        // whether a target was saved.
        if (target != null) {
            map.put("targetConnectionId", target.getConnectionId());
            map.put("targetDatabase", target.getDatabaseName());
            map.put("targetCollection", target.getCollectionName());
            map.put("insertionMode", target.getInsertionMode().name());
            map.put("masking", target.getMaskingConfig().toMap());
        }
        return map;
    }

    public static ImportUnit fromMap(Map map) {
        ImportUnit unit = new ImportUnit();
        // Keys are the ones toMap writes, and a missing key reads back as null.
        unit.sourceConnectionId = (UUID) map.get("sourceConnectionId");
        unit.sourceDatabase = (String) map.get("sourceDatabase");
        unit.sourceSchema = (String) map.get("sourceSchema");
        unit.sourceTable = (String) map.get("sourceTable");
        if (map.get("columnMappings") != null) {
            // Each entry is [sqlName, sqlType, fieldName, FieldType name], in the order toMap
            // wrote them.
            unit.columnMappings = ((List<List<String>>) map.get("columnMappings")).stream()
                    .map(m -> new ColumnMapping(m.get(0), m.get(1), m.get(2), FieldType.valueOf(m.get(3)))).collect(Collectors.toList());
        } else {
            unit.columnMappings = null;
        }
        // These keys must be present, since Enum.valueOf throws NullPointerException for a null
        // name.
        unit.sqlOptions.setNullHandling(NullHandling.valueOf((String) map.get("nullHandling")));
        unit.sqlOptions.setErrorHandling(ErrorHandling.valueOf((String) map.get("errorHandling")));
        unit.sqlOptions.setArrayCreation(ArrayCreationMode.valueOf((String) map.get("arrayCreation")));
        unit.sqlOptions.setEmbeddedDocumentsEnabled((Boolean) map.get("embeddedDocuments"));
        if (map.get("insertionMode") != null) {
            ExportSource target = new ExportSource((UUID) map.get("targetConnectionId"), (String) map.get("targetDatabase"),
                    (String) map.get("targetCollection"), InsertionMode.valueOf((String) map.get("insertionMode")));
            // Each load gives the masking factory a new random UUID.
            target.withMasking(MaskingUnit.fromMap(new MaskingUnitFactory(UUID.randomUUID()), (Map) map.get("masking")));
            unit.setTarget(target);
        }
        return unit;
    }
}
