package t3.eldanex.gui.migrationsql;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.BackgroundThread;
import t3.utils.SampleSchemas;
import t3.utils.connman.Connection;
import t3.utils.conversion.DocumentConverter;
import t3.utils.document.DocumentRecord;
import t3.utils.sqlexport.model.SourceCollection;

/**
 * Reads the first documents of a unit's collection in the background and hands their shape (and
 * the documents) to a callback, from which the tab builds the unit's default mapping; a sample that
 * fails is logged and handed on as a null shape and no documents.
 */
class SampleLoader {

    final MigrationToSqlTab tab;

    SampleLoader(MigrationToSqlTab tab) {
        this.tab = tab;
    }

    /**
     * @param database the unit's schema
     * @param collection the unit's table
     */
    void loadSample(Connection connection, String database, String collection, int size,
            BiConsumer<SourceCollection, List<DocumentRecord>> callback) {
        // Runs off the UI thread, and the callback runs on this background thread too, so UI work
        // in it must be passed back to the UI thread.
        new BackgroundThread(() -> {
            try {
                List<DocumentRecord> sample = new ArrayList<>();
                // This caps the sample at size documents; in MongoDB a limit of 0 means no limit.
                for (Document document : connection.getDatabase(database).getCollection(collection).find().limit(size)) {
                    sample.add(DocumentConverter.convert(document));
                }
                callback.accept(SampleSchemas.fromDocuments(collection, sample, true, true, true), sample);
            } catch (RuntimeException e) {
                Logger.error(e, "Failed to sample {}.{}", database, collection);
                // Callers must accept a null shape together with an empty document list.
                callback.accept(null, List.of());
            }
        }, "Sample " + database + "." + collection).start();
    }
}
