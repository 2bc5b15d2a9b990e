package t3.utils.sqlexport;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.UUID;

import org.bson.Document;

import com.mongodb.client.MongoCollection;

import t3.eldanex.gui.observer.ChangeListener;
import t3.sqlnosql.tosql.SqlObject;
import t3.utils.connman.client.ClientConnection;
import t3.utils.importexport.EncryptedField;
import t3.utils.importexport.SettingsProvider;
import t3.utils.importexport.core.cursor.CursorContext;
import t3.utils.transfer.importexport.sinks.DocumentSink;
import t3.utils.transfer.importexport.sinks.ObservedSink;
import t3.utils.transfer.importexport.sources.DocumentSource;
import t3.utils.document.FieldType;
import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.sqlexport.mongomappings.MappingOption;
import t3.utils.sqlexport.naming.SqlNameBuilder;

/**
 * One collection of a migration to SQL and its mapping to tables (none until the collection was
 * sampled: the unit is pending).
 */
public class ExportUnit {

    private final MigrationJob owner;
    private final UUID id;
    private String schema;
    private String table;
    private String filePath;
    private CollectionMapping mapping;
    private boolean incremental;
    private boolean copy;
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

    private ExportUnit(MigrationJob owner, UUID id, String schema, String table) {
        this.owner = owner;
        this.id = id;
        this.schema = schema;
        this.table = table;
        this.filePath = MigrationJob.buildFilePath(schema, table);
    }

    /**
     * @param schema the collection's database
     * @param table the collection
     */
    public static ExportUnit create(MigrationJob job, String schema, String table) {
        return new ExportUnit(job, UUID.randomUUID(), schema, table);
    }

    public UUID getId() {
        return id;
    }

    public MigrationJob getOwner() {
        return owner;
    }

    public MigrationJob getJob() {
        return owner;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    public void setSchema(String schema) {
        this.schema = schema;
        changed();
    }

    public void setTable(String table) {
        this.table = table;
        changed();
    }

    /** Hears of each change to the unit's source, mapping or file. */
    public void addListener(ChangeListener listener) {
        listeners.add(listener);
    }

    private void changed() {
        listeners.forEach(listener -> listener.onChanged(this));
    }

    /** The title of the unit's mapping tab. */
    public String getTabTitle() {
        return getSourceName();
    }

    public String getSourceName() {
        return schema + "." + table;
    }

    /** The SQL database written to: the target connection's name. */
    public String getTargetDatabase() {
        return owner.getTargetConnectionInfo() == null ? null : owner.getTargetConnectionInfo().getName();
    }

    /** The script file, relative to the job's output directory. */
    public String getScriptFileName() {
        return filePath;
    }

    public String getFileName() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
        changed();
    }

    /** Whether a run goes on after the last document the unit's previous run wrote. */
    public boolean isIncremental() {
        return incremental;
    }

    public void setIncremental(boolean incremental) {
        this.incremental = incremental;
        changed();
    }

    /** Marks the unit as a copy of a tab's unit (the selected units as a task of their own). */
    public void markAsCopy(boolean copy) {
        this.copy = copy;
    }

    /**
     * The collection's documents in _id order, after the resume point when there is one.
     */
    public DocumentSource createSource(ClientConnection connection, EncryptedField resumePoint) {
        MongoCollection<Document> collection = connection.getDatabase(schema).getCollection(table);
        Document filter = resumePoint == null ? new Document()
                : new Document(resumePoint.getFieldName(), new Document("$gt", SettingsProvider.parseValue(resumePoint.getFieldValue())));
        return new CursorContext("", getSourceName(), () -> collection.find(filter).sort(new Document("_id", 1)), () -> collection.countDocuments(filter));
    }

    /** The sink, recording each written document's _id as the unit's resume point. */
    public DocumentSink wrapSink(ExportSink writer) {
        return new ObservedSink(writer, document -> SettingsProvider.getInstance().recordValue(id, "_id", document.getField("_id")));
    }

    public boolean isPending() {
        return mapping == null;
    }

    public CollectionMapping getMapping() {
        return mapping;
    }

    public void setMapping(CollectionMapping mapping) {
        this.mapping = mapping;
        changed();
    }

    /** The saved state: the unit's id and, once sampled, the shape of its collection. */
    public Map toMap() {
        SqlObject source = mapping == null ? new SqlObject(table, FieldType.OBJECT) : mapping.getSource();
        Map map = new ExportUnitState(source, id, mapping == null).toMap();
        map.put("schema", schema);
        map.put("table", table);
        map.put("filePath", filePath);
        map.put("incremental", incremental);
        map.put("copy", copy);
        return map;
    }

    /** The unit of a saved state, its mapping built again as the migration tab builds it. */
    public static ExportUnit fromMap(MigrationJob job, Map map) {
        ExportUnitState state = ExportUnitState.fromMap(map);
        ExportUnit unit = new ExportUnit(job, state.getIdentifier(), (String) map.get("schema"), (String) map.get("table"));
        unit.filePath = (String) map.get("filePath");
        unit.incremental = Boolean.TRUE.equals(map.get("incremental"));
        unit.copy = Boolean.TRUE.equals(map.get("copy"));
        if (!state.getDefaultType()) {
            unit.mapping = new CollectionMapping(unit.table, state.getObject(), job.getNamingOptions());
            unit.mapping.add(new SqlNameBuilder(job.getFormat()).withPrefix("DB"));
            unit.mapping.add(MappingOption.LINK_OBJECTS_ON_PARENT);
        }
        return unit;
    }
}
