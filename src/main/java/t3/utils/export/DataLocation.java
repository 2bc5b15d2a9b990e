package t3.utils.export;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * A place documents are written to or read from: a file, or a collection.
 */
public interface DataLocation {

    /**
     * A file's path, or the clipboard text, as a saved import keeps it.
     */
    static Map<String, Object> toMap(DataLocation location) {
        // Any other kind of location gives an empty map.
        Map<String, Object> map = new HashMap<>();
        if (location instanceof FileLocation) {
            map.put("path", ((FileLocation) location).getPath().toString());
        } else if (location instanceof ClipboardSource) {
            map.put("text", ((ClipboardSource) location).getText());
        }
        return map;
    }

    static DataLocation fromMap(Map map) {
        String path = (String) map.get("path");
        // A map with a path restores a file location. Any other map, including an empty one,
        // restores clipboard text, which is empty when none was kept.
        return path != null ? FileLocation.of(Paths.get(path)) : new ClipboardSource((String) map.get("text"));
    }
}
