/*
 * Reads a view exactly as a collection is read, through find on the view's name; only the reported
 * kind differs.
 */
package t3.utils.export.source;

import java.util.UUID;

/**
 * The documents a view gives.
 */
public class ViewSource extends CollectionSource {

    public ViewSource(UUID connectionId, String databaseName, String viewName) {
        super(connectionId, databaseName, viewName);
    }

    @Override
    public SourceType getType() {
        return SourceType.VIEW;
    }
}
