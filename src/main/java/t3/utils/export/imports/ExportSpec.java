/*
 * Base of the import units: holds the optional target and saves it under "target" in toMap.
 * fromMap picks the unit type by its kind string, lets that type build itself, then reads the
 * target from the same map, so the subclasses' fromMap methods need not read it. copy is a
 * save-and-restore round trip through these two methods.
 */
package t3.utils.export.imports;

import t3.utils.export.unit.ImportUnit;

import java.util.HashMap;
import java.util.Map;

/**
 * One unit of an import job: what is read, and the target it is written to.
 */
public abstract class ExportSpec {

    private ExportSource target;

    protected ExportSpec() {
    }

    protected ExportSpec(ExportSource target) {
        this.target = target;
    }

    public ExportSource getTargetSpec() {
        return target;
    }

    public void setTarget(ExportSource target) {
        this.target = target;
    }

    /**
     * "database.collection" of the target.
     */
    public String getTargetName() {
        // With no target this gives an empty string; otherwise, for example, "shop.orders".
        return target == null ? "" : target.getDatabaseName() + "." + target.getCollectionName();
    }

    /**
     * The key under which the unit is saved and read back by {@link #fromMap(String, Map)}.
     */
    public String getKind() {
        // Subclasses known to fromMap override this with their KIND; the class's simple name is
        // only the fallback.
        return getClass().getSimpleName();
    }

    public ExportSpec copy() {
        return fromMap(getKind(), toMap());
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        if (target != null) {
            map.put("target", target.toMap());
        }
        return map;
    }

    protected void readTarget(Map map) {
        if (map.get("target") != null) {
            target = ExportSource.fromMap((Map) map.get("target"));
        }
    }

    public static ExportSpec fromMap(String kind, Map map) {
        ExportSpec spec;
        switch (kind) {
        case ArchiveImportUnit.KIND:
            spec = ArchiveImportUnit.fromMap(map);
            break;
        case JsonImportUnit.KIND:
            spec = JsonImportUnit.fromMap(map);
            break;
        case CsvImportUnit.KIND:
            spec = CsvImportUnit.fromMap(map);
            break;
        case "ImportUnit":
            // Returns at once, so readTarget is not applied for this kind.
            return ImportUnit.fromMap(map);
        default:
            // Any other kind throws, including a simple class name produced by the default
            // getKind.
            throw new IllegalArgumentException("Unknown import unit " + kind);
        }
        spec.readTarget(map);
        return spec;
    }
}
