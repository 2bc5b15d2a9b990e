/*
 * CSV export unit whose only own state is a list of field names. The list configures
 * CsvOutputFormat and is carried through the details document, toMap/fromMap and equals/hashCode,
 * so two units differing only in their fields are not equal.
 */
package t3.utils.export.unit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bson.Document;

import t3.utils.export.config.format.model.ExportFormat;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.importexport.core.context.format.CsvOutputFormat;
import t3.utils.importexport.core.context.format.OutputFormat;

/**
 * Writes a collection's documents as CSV rows: the chosen fields, or (none chosen) those of all
 * the documents.
 */
public class CsvExportUnit extends FormattedExportUnit {

    /**
     * Copied in the constructor and in setFields, so the caller's list is never shared; getFields,
     * however, returns this live list.
     */
    private List<String> fields = new ArrayList<>();

    public CsvExportUnit() {
        super(ExportFormat.CSV);
    }

    public CsvExportUnit(UUID unitId, ExportSource source, ExportTarget target, boolean incrementalExecutionEnabled,
                         String pyloFieldName, List<String> fields) {
        super(unitId, source, target, incrementalExecutionEnabled, pyloFieldName, ExportFormat.CSV);
        this.fields = new ArrayList<>(fields);
    }

    public List<String> getFields() {
        return fields;
    }

    public void setFields(List<String> fields) {
        this.fields = new ArrayList<>(fields);
    }

    @Override
    protected OutputFormat createFormatOptions() {
        // An empty list is passed through unchanged.
        return new CsvOutputFormat(fields);
    }

    @Override
    public String getFileExtension() {
        return ".csv";
    }

    @Override
    protected Document buildUnitSpecificDetails() {
        return new Document("fields", fields);
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        // Stored as a fresh copy, so later edits to the unit don't alter a saved map.
        map.put("fields", new ArrayList<>(fields));
        return map;
    }

    public static CsvExportUnit fromMap(UUID unitId, ExportSource source, ExportTarget target,
                                        boolean incrementalExecutionEnabled, String pyloFieldName, Map map) {
        return new CsvExportUnit(unitId, source, target, incrementalExecutionEnabled, pyloFieldName,
                (List<String>) map.getOrDefault("fields", List.of()));
    }

    @Override
    public boolean equals(Object o) {
        // The cast runs only after super.equals holds, so super.equals must reject other classes;
        // the field lists are compared in order.
        return super.equals(o) && Objects.equals(fields, ((CsvExportUnit) o).fields);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), fields);
    }
}
