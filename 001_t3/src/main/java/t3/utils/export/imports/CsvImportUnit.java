package t3.utils.export.imports;

import t3.utils.export.DataLocation;

/**
 * Imports the rows of a CSV file (or the clipboard) into a collection.
 */
public class CsvImportUnit extends ExportSpec {

    private final DataLocation source;
    private final Object csvOptions;

    public CsvImportUnit(DataLocation source, ExportSource target, Object csvOptions) {
        super(target);
        this.source = source;
        this.csvOptions = csvOptions;
    }

    public DataLocation getSource() {
        return source;
    }

    public Object getCsvOptions() {
        return csvOptions;
    }
}
