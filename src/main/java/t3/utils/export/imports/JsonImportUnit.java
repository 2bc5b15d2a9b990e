package t3.utils.export.imports;

import java.util.Map;

import t3.utils.export.DataLocation;

/**
 * A JSON import: the documents of a file or clipboard text into the target collection, a file
 * first checked whole when validation is asked for.
 */
public class JsonImportUnit extends ExportSpec {

    /**
     * Passed to ExportSpec.fromMap by copy, so the map form is rebuilt as this class.
     */
    static final String KIND = "JSONImportUnit";

    private final boolean validate;
    private final DataLocation source;

    public JsonImportUnit(boolean validate, ExportSource target, DataLocation source) {
        this.validate = validate;
        setTarget(target);
        this.source = source;
    }

    @Override
    public String getKind() {
        return KIND;
    }

    public boolean requiresValidation() {
        return validate;
    }

    public DataLocation getSource() {
        return source;
    }

    @Override
    public JsonImportUnit copy() {
        // A copy is rebuilt from the map form, so it carries only what toMap writes.
        return (JsonImportUnit) ExportSpec.fromMap(KIND, toMap());
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        map.put("validate", validate);
        map.put("source", DataLocation.toMap(source));
        return map;
    }

    static JsonImportUnit fromMap(Map map) {
        // validate is unboxed, so a map without it throws NullPointerException; the source is
        // rebuilt from its own map.
        return new JsonImportUnit((Boolean) map.get("validate"), null, DataLocation.fromMap((Map) map.get("source")));
    }
}
