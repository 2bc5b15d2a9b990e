/*
 * Bundles one export unit's SqlObject, UUID identifier and default-type flag, and converts them to
 * and from a plain map. toMap writes the object in its own map form, the UUID as text and the flag
 * as a Boolean, and fromMap reads the same three keys back.
 */
package t3.utils.sqlexport;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import t3.sqlnosql.tosql.SqlObject;

public class ExportUnitState {
    private SqlObject object;
    private UUID identifier;
    private boolean defaultType;

    public ExportUnitState(SqlObject object, UUID identifier, boolean defaultType) {
        this.object = object;
        this.identifier = identifier;
        this.defaultType = defaultType;
    }

    public SqlObject getObject() {
        return object;
    }

    public UUID getIdentifier() {
        return identifier;
    }

    public boolean getDefaultType() {
        return defaultType;
    }

    public Map toMap() {
        Map map = new HashMap<>();
        map.put("object", object.toMap());
        map.put("identifier", identifier.toString());
        map.put("defaultType", defaultType);
        return map;
    }

    public static ExportUnitState fromMap(Map state) {
        SqlObject object = SqlObject.fromMap((Map) state.get("object"));
        UUID expectedIdentifier = UUID.fromString((String) state.get("identifier"));
        // A missing or null defaultType entry makes this unboxing throw NullPointerException.
        boolean defaultType = (Boolean) state.get("defaultType");
        return new ExportUnitState(object, expectedIdentifier, defaultType);
    }
}
