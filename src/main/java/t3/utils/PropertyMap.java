package t3.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values saved with a window or tab.
 */
public class PropertyMap extends HashMap<String, Object> {

    /**
     * HashMap is serializable; the map serializes only when its values do too.
     */
    private static final long serialVersionUID = 1L;

    public PropertyMap() {
    }

    public PropertyMap(Map<String, ?> values) {
        super(values);
    }
}
