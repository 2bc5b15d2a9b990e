/*
 * Reads one whole collection as a single cursor context with an empty name, and leaves filtering,
 * paging and the preview cap to ExportContextFactory.find.
 */
package t3.utils.export.source;

import java.util.List;
import java.util.UUID;

/**
 * The documents of a collection.
 */
public class CollectionSource extends DatabaseSource {

    public CollectionSource(UUID connectionId, String databaseName, String collectionName) {
        super(connectionId, databaseName, collectionName);
    }

    @Override
    public SourceType getType() {
        return SourceType.COLLECTION;
    }

    @Override
    public List createExportCursors(ExportContextFactory contexts) {
        // A null filter, projection and sort with skip and limit 0 read every document, but in a
        // preview find still caps the cursor at five.
        return List.of(contexts.find("", databaseName, collectionName, null, null, null, 0, 0));
    }
}
