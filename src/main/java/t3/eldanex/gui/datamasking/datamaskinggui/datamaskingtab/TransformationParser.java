package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a saved transformation: the value a REPLACE method puts in place of a field's value,
 * under the key "value".
 */
final class TransformationParser {

    private TransformationParser() {
    }

    static Map<String, Object> parse(Map source) {
        Map<String, Object> transformation = new LinkedHashMap<>();
        // Only "value" is kept and other keys are dropped; without it the map is empty.
        if (source.containsKey("value")) {
            transformation.put("value", source.get("value"));
        }
        return transformation;
    }
}
