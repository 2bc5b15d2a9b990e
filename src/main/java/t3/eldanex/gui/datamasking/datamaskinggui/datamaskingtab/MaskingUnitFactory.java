package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A masking configuration: the masking units (one per collection) of the connection they read
 * from, under an id of its own. The data masking tab edits one and runs its units.
 */
public class MaskingUnitFactory {

    private final UUID id;
    private UUID connectionId;
    private final List<MaskingUnit> units = new ArrayList<>();

    public MaskingUnitFactory() {
        // A new configuration gets a random id.
        this(UUID.randomUUID());
    }

    public MaskingUnitFactory(UUID id) {
        this.id = id;
    }

    public UUID getId() {
        return id;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(UUID connectionId) {
        this.connectionId = connectionId;
    }

    public List<MaskingUnit> getUnits() {
        return units;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", id);
        // A null connection id is written as null.
        map.put("connectionId", connectionId);
        List<Map<String, Object>> unitMaps = new ArrayList<>();
        units.forEach(unit -> unitMaps.add(unit.toMap()));
        map.put("units", unitMaps);
        return map;
    }

    public static MaskingUnitFactory fromMap(Map source) {
        // The map must hold UUID objects here, as toMap writes them; a string id fails the cast.
        MaskingUnitFactory factory = new MaskingUnitFactory((UUID) source.get("id"));
        factory.setConnectionId((UUID) source.get("connectionId"));
        // The "units" entry must be present. Each unit adds itself to the factory through
        // MaskingUnit.create.
        for (Map unit : (List<Map>) source.get("units")) {
            MaskingUnit.fromMap(factory, unit);
        }
        return factory;
    }

    /** A copy of this configuration for a tab to edit, so the saved one stays as it was. */
    public MaskingUnitFactory toUnitFactory() {
        // The copy keeps the same id and connection id; its units are built anew from the map.
        return fromMap(toMap());
    }
}
