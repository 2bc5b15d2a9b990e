package t3.utils.export.source;

import java.util.Map;

/**
 * Rebuilds the sources whose kind is not saveable (see SourceType).
 */
public final class SourceFactory {

    private SourceFactory() {
    }

    public static ExportSource fromMap(SourceType type, Map map) {
        if (type == SourceType.SELECTED_DOCUMENTS) {
            return ReferenceSource.fromMap(map);
        }
        // Saveable kinds are rebuilt by DatabaseSource.fromMap.
        throw new IllegalArgumentException("A saveable source: " + type);
    }
}
