package t3.utils.export.imports;

import java.nio.file.Paths;
import java.util.Map;

import t3.utils.export.ClipboardSource;
import t3.utils.export.DataLocation;
import t3.utils.export.FileLocation;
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
        return (CsvImportUnit) ExportSpec.fromMap(KIND, toMap());
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        putSource(map, source);
        map.put("csvOptions", csvOptions.toMap());
        return map;
    }

    static CsvImportUnit fromMap(Map map) {
        return new CsvImportUnit(null, readSource(map), CsvOptions.fromMap((Map) map.get("csvOptions")));
    }

    /**
     * Saves a file's path, or the clipboard text.
     */
    static void putSource(Map<String, Object> map, DataLocation source) {
        if (source instanceof FileLocation) {
            map.put("path", ((FileLocation) source).getPath().toString());
        } else if (source instanceof ClipboardSource) {
            map.put("text", ((ClipboardSource) source).getText());
        }
    }

    static DataLocation readSource(Map map) {
        String path = (String) map.get("path");
        return path != null ? FileLocation.of(Paths.get(path)) : new ClipboardSource((String) map.get("text"));
    }
}
