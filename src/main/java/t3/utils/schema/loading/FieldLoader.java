package t3.utils.schema.loading;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.index.IndexTab;
import t3.utils.BackgroundThread;
import t3.utils.connman.Connection;

/**
 * Reads the field names of a collection's first documents in the background and hands them to the index tab, which
 * offers them for the index keys.
 */
public class FieldLoader {

    /**
     * Only the first 100 documents are read, so a field found only in later documents is not
     * offered.
     */
    private static final int SAMPLE_SIZE = 100;

    /** The read mode is the documents view's (the index tab has none of its own): the fields are read the same way. */
    public void load(final Connection connection, final String databaseName, final String collectionName, final int readMode,
            final IndexTab tab) {
        new BackgroundThread(() -> {
            try {
                // Insertion order keeps the first-seen order of fields, and duplicates across
                // documents are dropped.
                final Set<String> fields = new LinkedHashSet<>();
                for (final Document document : connection.getDatabase(databaseName).getCollection(collectionName).find()
                        .limit(SAMPLE_SIZE)) {
                    fields.addAll(document.keySet());
                }
                // Called on the background thread, not on the UI thread.
                tab.setFieldNames(new ArrayList<>(fields));
            } catch (final RuntimeException e) {
                // The failure is only logged; the tab then gets no field names.
                Logger.error(e, "Failed to read the fields of " + databaseName + "." + collectionName);
            }
        }, "Fields of " + collectionName).start();
    }
}
