/*
 * Pairs a data location and CSV options with a target, and saves all three into one map. This
 * class's fromMap builds the unit without a target. ExportSpec.fromMap reads the target afterwards
 * through readTarget, so calling this fromMap on its own leaves the target null.
 */
package t3.utils.export.imports;

import java.util.Map;

import t3.utils.export.DataLocation;
import t3.utils.export.formatoptions.CsvOptions;

/**
 * A CSV import: a file or clipboard text, read with the CSV options, into the target collection.
 */
public class CsvImportUnit extends ExportSpec {

    static final String KIND = "CSVImportUnit";

    private final DataLocation source;
    private final CsvOptions csvOptions;

    public CsvImportUnit(ExportSource target, DataLocation source, CsvOptions csvOptions) {
        setTarget(target);
        this.source = source;
        this.csvOptions = csvOptions;
    }

    @Override
    public String getKind() {
        return KIND;
    }

    public DataLocation getSource() {
        return source;
    }

    public CsvOptions getCsvOptions() {
        return csvOptions;
    }

    @Override
    public CsvImportUnit copy() {
        // The copy is rebuilt from the map, so it gets new CsvOptions and ExportSource objects
        // rather than sharing this unit's.
        return (CsvImportUnit) ExportSpec.fromMap(KIND, toMap());
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        map.put("source", DataLocation.toMap(source));
        map.put("csvOptions", csvOptions.toMap());
        return map;
    }

    static CsvImportUnit fromMap(Map map) {
        return new CsvImportUnit(null, DataLocation.fromMap((Map) map.get("source")), CsvOptions.fromMap((Map) map.get("csvOptions")));
    }
}
