/*
 * Keeps only the _id of each selected document and reads the documents back with an $in filter on
 * _id, so the export sees their current state in the database. Its map stores the id list, and
 * fromMap wraps each id back into an _id-only document for the constructor.
 */
package t3.utils.export.source;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;

import com.mongodb.client.model.Filters;

/**
 * The documents selected in a collection tab, read again by their _id when the export runs.
 */
public class ReferenceSource extends CollectionSource {

    private final List<Object> ids = new ArrayList<>();

    public ReferenceSource(UUID connectionId, String databaseName, String collectionName, List<Document> documents) {
        super(connectionId, databaseName, collectionName);
        // Duplicate ids are kept, and a document without an _id adds null.
        documents.forEach(document -> ids.add(document.get("_id")));
    }

    @Override
    public SourceType getType() {
        return SourceType.SELECTED_DOCUMENTS;
    }

    @Override
    public List createExportCursors(ExportContextFactory contexts) {
        // An empty id list gives an $in with no values, which matches nothing.
        return List.of(contexts.find("", databaseName, collectionName, Filters.in("_id", ids), null, null, 0, 0));
    }

    @Override
    public String getSummary() {
        return ids.size() + " selected documents of " + getDisplayName();
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        // The map gets a copy of the list, so it doesn't share the live id list.
        map.put("ids", new ArrayList<>(ids));
        return map;
    }

    static ReferenceSource fromMap(Map map) {
        List<Document> documents = new ArrayList<>();
        ((List<Object>) map.get("ids")).forEach(id -> documents.add(new Document("_id", id)));
        return new ReferenceSource((UUID) map.get("connectionId"), (String) map.get("database"),
                (String) map.get("collection"), documents);
    }
}
