/*
 * Exports documents as JSON, holding the JSON dialect and two layout flags that become
 * JsonFormatOptions for the output format. toMap adds these three values to the base map, and
 * fromMap, called from ExportUnit.fromMap, reads them back and builds the unit through the full
 * constructor. Equality extends the base source, target and format check with the three options.
 */
package t3.utils.export.unit;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bson.Document;

import t3.utils.export.source.ExportSource;
import t3.utils.export.JsonFormat;
import t3.utils.export.formatoptions.JsonFormatOptions;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.config.format.model.ExportFormat;
import t3.utils.importexport.core.context.format.JsonOutputFormat;
import t3.utils.importexport.core.context.format.OutputFormat;

public class JsonExportUnit extends FormattedExportUnit {

    /**
     * New units default to the mongo shell dialect, written as separate documents with no array
     * wrapper and no commas between them.
     */
    private JsonFormat jsonFormat = JsonFormat.JSON_MONGO_SHELL;
    private boolean exportAsArray = false;
    private boolean commasBetweenDocuments = false;

    public JsonExportUnit() {

        super(ExportFormat.JSON);
    }

    /**
     * Used by fromMap; the base constructor also creates the masking unit from the source, so
     * source must be non-null.
     */
    public JsonExportUnit(UUID unitId, ExportSource source, ExportTarget target, boolean incrementalExecutionEnabled, String pyloFieldName, JsonFormat jsonFormat, boolean exportAsArray, boolean commasBetweenDocuments) {
        super(unitId, source, target, incrementalExecutionEnabled, pyloFieldName, ExportFormat.JSON);
        this.jsonFormat = jsonFormat;
        this.exportAsArray = exportAsArray;
        this.commasBetweenDocuments = commasBetweenDocuments;
    }

    public JsonFormat getJsonFormat() {
        return jsonFormat;
    }

    public void setJsonFormat(JsonFormat jsonFormat) {
        this.jsonFormat = jsonFormat;
    }

    public boolean isExportAsArray() {
        return exportAsArray;
    }

    public void setExportAsArray(boolean exportAsArray) {
        this.exportAsArray = exportAsArray;
    }

    public boolean isCommasBetweenDocuments() {
        return commasBetweenDocuments;
    }

    public void setCommasBetweenDocuments(boolean commasBetweenDocuments) {
        this.commasBetweenDocuments = commasBetweenDocuments;
    }

    @Override
    public OutputFormat createFormatOptions() {
        // A fresh options object is built on each call, so later setter changes apply only to
        // formats created afterwards.
        JsonFormatOptions jsonFormatOptions = new JsonFormatOptions(jsonFormat);
        jsonFormatOptions.exportAsArray = exportAsArray;
        jsonFormatOptions.commasBetweenDocuments = commasBetweenDocuments;
        return new JsonOutputFormat(jsonFormatOptions);
    }

    @Override
    public String getFileExtension() {
        return ".json";
    }

    @Override
    public Document buildUnitSpecificDetails() {
        Document unitSpecificDetails = new Document();
        // Stores the readable dialect label for display, unlike toMap, which stores the enum name.
        unitSpecificDetails.append("jsonFormat", jsonFormat.userFriendlyString);
        return unitSpecificDetails;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        // The enum name is stored so that fromMap can read it back with valueOf.
        map.put("jsonFormat", jsonFormat.name());
        map.put("exportAsArray", exportAsArray);
        map.put("commasBetweenDocuments", commasBetweenDocuments);
        return map;
    }

    public static JsonExportUnit fromMap(UUID unitId, ExportSource source,
                                         ExportTarget target,
                                         boolean incrementalExecutionEnabled,
                                         String pyloFieldName,
                                         Map map) {
        JsonFormat jsonFormat = JsonFormat.valueOf(
                (String)map.get("jsonFormat"));
        // Both flags must be present in the map, because unboxing a missing Boolean throws a
        // NullPointerException.
        boolean exportAsArray = ((Boolean)map.get("exportAsArray")).booleanValue();
        boolean commasBetweenDocuments = ((Boolean)map.get("commasBetweenDocuments")).booleanValue();
        return new JsonExportUnit(unitId,
                source, target,
                incrementalExecutionEnabled,
                pyloFieldName,
                jsonFormat,
                exportAsArray,
                commasBetweenDocuments
        );
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        JsonExportUnit that = (JsonExportUnit) o;
        // Two JSON units are equal only if the base fields match and the dialect and both flags
        // match.
        return exportAsArray == that.exportAsArray && commasBetweenDocuments == that.commasBetweenDocuments && jsonFormat == that.jsonFormat;
    }

    @Override
    public int hashCode() {
        // Includes the base hash so that equal units, which match on the base fields and all three
        // options, hash alike.
        return Objects.hash(super.hashCode(), jsonFormat, exportAsArray, commasBetweenDocuments);
    }
}
