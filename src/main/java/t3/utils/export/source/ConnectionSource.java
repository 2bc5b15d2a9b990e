/*
 * Exports every user database of a connection by building a DatabaseSource for each database name
 * and joining their cursor lists.
 */
package t3.utils.export.source;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Every collection of every database of a connection, but admin, local and config.
 */
public class ConnectionSource extends DatabaseSource {

    public ConnectionSource(UUID connectionId) {
        // There is no database or collection name, so getName falls back to the connection's name.
        super(connectionId, null);
    }

    @Override
    public SourceType getType() {
        return SourceType.CONNECTION;
    }

    @Override
    public List createExportCursors(ExportContextFactory contexts) {
        List cursors = new ArrayList<>();
        for (String database : contexts.getDatabaseNames()) {
            // Each context is named database.collection, so collections from different databases
            // stay distinct in the joined list.
            cursors.addAll(new DatabaseSource(connectionId, database).createExportCursors(contexts));
        }
        return cursors;
    }
}
