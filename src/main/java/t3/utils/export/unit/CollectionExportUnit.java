/*
 * Export unit of format COLLECTION that copies its source into the collection named by the
 * target's CollectionRef. On top of the base unit's state it keeps one insertion mode, which
 * starts as OVERWRITE_EXISTING. The mode is carried into the sink, the details document,
 * toMap/fromMap and equals/hashCode.
 */
package t3.utils.export.unit;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bson.Document;

import com.mongodb.MongoClientOptions;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.client.ClientConnection;
import t3.utils.connman.client.ClientConnections;
import t3.utils.export.InsertionMode;
import t3.utils.export.config.format.model.ExportFormat;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.CollectionRef;
import t3.utils.export.target.ExportTarget;
import t3.utils.transfer.importexport.sinks.CollectionSink;
import t3.utils.transfer.importexport.sinks.DocumentSink;

/**
 * Copies the source's documents into another collection (the target), with an insertion mode.
 */
public class CollectionExportUnit extends ExportUnit {

    private InsertionMode insertionMode = InsertionMode.OVERWRITE_EXISTING;

    public CollectionExportUnit() {
        super(ExportFormat.COLLECTION);
    }

    public CollectionExportUnit(UUID unitId, ExportSource source, ExportTarget target, boolean incrementalExecutionEnabled,
                                String pyloFieldName, InsertionMode insertionMode) {
        super(unitId, source, target, incrementalExecutionEnabled, pyloFieldName, ExportFormat.COLLECTION);
        this.insertionMode = insertionMode;
    }

    public InsertionMode getInsertionMode() {
        return insertionMode;
    }

    public void setInsertionMode(InsertionMode insertionMode) {
        this.insertionMode = insertionMode;
    }

    /**
     * The target collection, through the open connection to it or a client of its own.
     */
    public DocumentSink createSink(MongoClientOptions connectionOptions) {
        CollectionRef collection = getTarget().getCollection();
        Connection open = ConnectionManager.getInstance().getConnection(collection.getConnectionId());
        // Uses the connection ConnectionManager reports as open when there is one; otherwise it
        // looks the connection up by id. Either way a client is opened with the given options.
        ClientConnection client = open != null ? ClientConnections.open(open, connectionOptions)
                : ClientConnections.open(ConnectionManager.getInstance().findConnection(collection.getConnectionId()), connectionOptions);
        // The collection sink is wrapped by the base unit's masking before it is returned.
        return withMasking(new CollectionSink(client, collection.getDatabaseName(), collection.getName(), insertionMode));
    }

    @Override
    public String getFileExtension() {
        // An export into a collection writes no file, so there is no extension.
        return "";
    }

    @Override
    protected Document buildUnitSpecificDetails() {
        return new Document("insertionMode", insertionMode.name());
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("insertionMode", insertionMode.name());
        return map;
    }

    public static CollectionExportUnit fromMap(UUID unitId, ExportSource source, ExportTarget target,
                                               boolean incrementalExecutionEnabled, String pyloFieldName, Map map) {
        return new CollectionExportUnit(unitId, source, target, incrementalExecutionEnabled, pyloFieldName,
                InsertionMode.valueOf((String) map.getOrDefault("insertionMode", InsertionMode.OVERWRITE_EXISTING.name())));
    }

    @Override
    public boolean equals(Object o) {
        // The cast runs only after super.equals holds, so super.equals must reject objects that
        // are not CollectionExportUnits.
        return super.equals(o) && insertionMode == ((CollectionExportUnit) o).insertionMode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), insertionMode);
    }
}
