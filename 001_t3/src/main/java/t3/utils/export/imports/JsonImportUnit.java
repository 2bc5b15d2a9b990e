package t3.utils.export.imports;

import t3.utils.export.DataLocation;

/**
 * Imports the JSON documents of a file (or the clipboard) into a collection; a file may be
 * validated first.
 */
public class JsonImportUnit extends ExportSpec {

    private final DataLocation source;
    private final boolean validation;

    public JsonImportUnit(DataLocation source, ExportSource target, boolean validation) {
        super(target);
        this.source = source;
        this.validation = validation;
    }

    public DataLocation getSource() {
        return source;
    }

    public boolean requiresValidation() {
        return validation;
    }
}
