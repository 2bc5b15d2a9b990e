package t3.utils.maps;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Checks on maps read back from saved configurations.
 */
public final class MapChecks {

    private MapChecks() {
    }

    /** The required keys the map lacks. */
    public static Set missingKeys(Set required, Map map) {
        // Keeps the order of the required set; empty when nothing is missing.
        Set missing = new LinkedHashSet();
        for (Object key : required) {
            // A key mapped to null counts as present.
            if (!map.containsKey(key)) {
                missing.add(key);
            }
        }
        return missing;
    }
}
