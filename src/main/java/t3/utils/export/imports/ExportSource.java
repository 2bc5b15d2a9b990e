/*
 * Holds where imported documents are written, plus a masking unit created for the initial database
 * and collection. Setters and withMasking change the object in place. Changing the database or
 * collection later does not rebuild the masking unit. toMap writes the id and insertion mode as
 * strings and nests the masking unit's own map. fromMap reverses this, keeping the newly created
 * masking unit when no masking was saved.
 */
package t3.utils.export.imports;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnitFactory;
import t3.utils.export.InsertionMode;

/**
 * Where an import writes: connection, database, collection, how documents go in, and the masking
 * applied on the way.
 */
public class ExportSource {

    private UUID connectionId;
    private String databaseName;
    private String collectionName;
    private InsertionMode insertionMode;
    private MaskingUnit maskingConfig;

    public ExportSource(UUID connectionId, String databaseName, String collectionName, InsertionMode insertionMode) {
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.insertionMode = insertionMode;
        // Every new target starts with a masking unit built for its database and collection, so
        // getMaskingConfig is non-null unless withMasking is later given null.
        this.maskingConfig = MaskingUnit.create(new MaskingUnitFactory(), databaseName, collectionName);
    }

    public ExportSource withMasking(MaskingUnit maskingConfig) {
        // Returns this so a call can be chained onto the constructor, as fromMap does.
        this.maskingConfig = maskingConfig;
        return this;
    }

    public void setConnectionId(UUID connectionId) {
        this.connectionId = connectionId;
    }

    public void setDatabase(String databaseName) {
        this.databaseName = databaseName;
    }

    public void setCollection(String collectionName) {
        this.collectionName = collectionName;
    }

    public void setInsertionMode(InsertionMode insertionMode) {
        this.insertionMode = insertionMode;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public InsertionMode getInsertionMode() {
        return insertionMode;
    }

    public MaskingUnit getMaskingConfig() {
        return maskingConfig;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("connectionId", connectionId == null ? null : connectionId.toString());
        map.put("databaseName", databaseName);
        map.put("collectionName", collectionName);
        map.put("insertionMode", insertionMode == null ? null : insertionMode.name());
        // The masking unit is saved as its own nested map under "masking".
        map.put("masking", maskingConfig.toMap());
        return map;
    }

    public static ExportSource fromMap(Map map) {
        String id = (String) map.get("connectionId");
        String mode = (String) map.get("insertionMode");
        // A null connection id or insertion mode in the map stays null; an unknown mode name makes
        // valueOf throw IllegalArgumentException.
        ExportSource target = new ExportSource(id == null ? null : UUID.fromString(id), (String) map.get("databaseName"),
            (String) map.get("collectionName"), mode == null ? null : InsertionMode.valueOf(mode));
        // Without a saved masking map, the target keeps the default masking unit made by the
        // constructor.
        if (map.get("masking") != null) {
            target.withMasking(MaskingUnit.fromMap(new MaskingUnitFactory(), (Map) map.get("masking")));
        }
        return target;
    }
}
