/*
 * Holds one export's pairing of a source, an optional target and an output format, plus a masking
 * unit that the full constructor and setSource rebuild from the source. Subclasses supply the file
 * extension and format-specific details. toMap writes a versioned map, and the static fromMap
 * reads it back: it picks a subclass by the stored format name, then restores an invalid target
 * path and any saved masking unit. generatePreview and execute both build cursor contexts from the
 * source through ExportContextFactory, using per-unit settings looked up by unitId. Registered
 * listeners hear when the id is regenerated or a path is resolved.
 */
package t3.utils.export.unit;

import com.google.common.base.Strings;
import com.mongodb.MongoClientOptions;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedFieldsView;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingContext;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnitFactory;
import t3.eldanex.gui.filter.MaskingFilters;
import t3.jobs.JobSupport;
import t3.utils.TextUtils2;
import t3.utils.LicenseFeature;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.client.ClientConnection;
import t3.utils.connman.client.ClientConnections;
import t3.utils.export.ExportSettings;
import t3.utils.export.config.format.model.ExportFormat;
import t3.utils.export.source.DatabaseSource;
import t3.utils.export.source.ExportContextFactory;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.SourceFactory;
import t3.utils.export.source.SourceType;
import t3.utils.export.target.ExportTarget;
import t3.utils.importexport.SettingsProvider;
import t3.utils.importexport.UnitContext;
import t3.utils.importexport.UnitIdListener;
import t3.utils.importexport.core.PathResolver;
import t3.utils.importexport.core.cursor.CursorContext;
import t3.utils.importexport.core.cursor.CursorReader;
import t3.utils.sqlexport.model.SourceCollection;
import t3.utils.transfer.importexport.sinks.DocumentSink;
import t3.utils.transfer.importexport.sinks.MaskingSink;
import t3.utils.transfer.importexport.sources.DocumentSource;

/**
 * This class represents one unit of the export task.
 *
 */
public abstract class ExportUnit implements UnitContext {

    /**
     * Random at construction and replaced by regenerateUnitId; it is also the key for this unit's
     * settings in SettingsProvider.
     */
    private UUID unitId;
    private ExportSource source;
    private ExportTarget target;
    private MaskingFilters maskingFilters = new MaskingFilters();
    /**
     * Exposed as the active flag through isActive and setActive, and passed to both preview and
     * export contexts.
     */
    private boolean incrementalExecutionEnabled = false;
    /**
     * Also serves as the display name; toMap leaves it out when it is null or empty.
     */
    private String pyloFieldName;
    /**
     * Raw list whose entries notifyUnitIdChanged casts to UnitIdListener, so only such listeners
     * may be added.
     */
    private List unitListeners = new LinkedList<>();
    protected ExportFormat format;
    /**
     * Created only when a source is set, through the full constructor or setSource, so it stays
     * null after the format-only constructor until setSource runs.
     */
    protected MaskingUnit dataMaskingUnit;
    /**
     * Raw list whose entries notifyPathListeners casts to Consumer and feeds the resolved path as
     * a string.
     */
    private List pathListeners = new ArrayList<>();

    /**
     * Gets a fresh random id but no source, target or masking unit; ExportUnitFactory calls
     * setSource right after this.
     */
    public ExportUnit(ExportFormat format) {
        unitId = UUID.randomUUID();
        this.format = format;
    }

	protected ExportUnit(UUID unitId, ExportSource source,
						 ExportTarget target, boolean incrementalExecutionEnabled, String pyloFieldName, ExportFormat format) {
        this.unitId = unitId;
        this.source = source;
        this.target = target;
        this.incrementalExecutionEnabled = incrementalExecutionEnabled;
        this.pyloFieldName = pyloFieldName;
        this.format = format;
        // The masking unit gets its own random id, separate from unitId, and is bound to the
        // source's connection, database and collection, so source must be non-null here.
        MaskingUnitFactory factory = new MaskingUnitFactory(UUID.randomUUID());
        factory.setConnectionId(source.getConnectionId());
        this.dataMaskingUnit = MaskingUnit.create(factory, source.getDatabaseName(), source.getCollectionName());
    }

    /**
     * @return List of connection ids associated with this unit
     */
    public List getConnectionIds(){
        // Only a DatabaseSource adds its connection, and a target adds one only when it is a
        // collection, so the list holds zero, one or two ids and may repeat the same id.
        List connectionIds = new ArrayList<>();
        if(source instanceof DatabaseSource){
            connectionIds.add(source.getConnectionId());
        }
        if (target != null && target.isCollection()){
            connectionIds.add(target.getCollection().getConnectionId());
        }
        return connectionIds;

    }

    public void regenerateUnitId(){
        UUID oldId = unitId;
        unitId = UUID.randomUUID();
        // Each listener receives both the old and the new id, in the order the listeners were
        // added.
        notifyUnitIdChanged(oldId, unitId);
    }

    @Override
    public UUID getUnitId() {
        return unitId;
    }

    @Override
    public boolean isActive() {
        // The active flag and the incremental-execution flag are the same field, so toggling one
        // toggles the other.
        return incrementalExecutionEnabled;
    }

    @Override
    public void setActive(boolean isActive) {
        this.incrementalExecutionEnabled = isActive;
    }

    @Override
    public String getDisplayName() {
        return pyloFieldName;
    }

    @Override
    public void setDisplayName(String newName) {
        this.pyloFieldName = newName;
    }

    @Override
    public void addUnitIdListener(UnitIdListener listener) {
        unitListeners.add(listener);
    }

    @Override
    public void removeUnitIdListener(UnitIdListener listener) {
        unitListeners.remove(listener);
    }

    private void notifyUnitIdChanged(UUID oldId, UUID newId) {
        unitListeners.forEach(x-> ((UnitIdListener)x).handleUnitIdChanged(oldId, newId));
    }

    public ExportSource getSource() {
        return source;
    }

    public void setSource(ExportSource source) {
        this.source = source;
        // Setting a new source also replaces the masking unit with a fresh, empty one for the new
        // collection, so any masked fields set on the old unit are dropped.
        MaskingUnitFactory factory = new MaskingUnitFactory(UUID.randomUUID());
        factory.setConnectionId(source.getConnectionId());
        this.dataMaskingUnit = MaskingUnit.create(factory, source.getDatabaseName(), source.getCollectionName());
    }

    public ExportTarget getTarget() {
        return target;
    }

    public void setTarget(ExportTarget target) {
        this.target = target;
    }

    public ExportFormat getFormat() {
        return format;
    }

    /**
     * @return the appropriate file extension for this unit
     */
    public abstract String getFileExtension();

    /**
     * @return whether the source is persisted or not
     */
    public boolean isSourcePersisted() {
        return source.isPersisted();
    }

    /**
     * Converts the <code>ExportUnit</code> to a Document.
     *
     * @return a Document object containing the unit details
     */
    public Document toDocument() {
        // Source, target and format are read without null checks, so all three must be set before
        // this is called; SqlExportUnit supplies null as its details.
        Document document = new Document();

        document.append("sourceType", source.getTypeName());

        document.append("target", target.getDescription());

        document.append("exportFormat", format.getDescriptionTitle());
        document.append("unitSpecificDetails", buildUnitSpecificDetails());
        return document;
    }
    /**
     * @return a Document object contain unit specific details
     */
    protected abstract Document buildUnitSpecificDetails();
    /**
     *
     * @return whether the source is a simple source
     */
    public boolean isSourceSimple() {
        return source.isSimple();
    }

    public boolean isSourceValid() {
        return source != null && source.isValid();
    }

    public boolean isTargetValid() {
        // if target is null (not specified) it can't be invalid
        if (target == null) {
            return true;
        }
        return target.isValid();
    }

    // Serialization -----------------------------------------------------------

    private static final int VERSION = 1;

    /**
     * The version, id, source and incremental flag are always written, while pyloFieldName,
     * target, format and dmUnit are written only when present. The id is stored as a UUID object,
     * and fromMap casts it back.
     */
    public Map toMap() {
        Map map = new HashMap<>();
        map.put("version", VERSION);
        map.put("id", unitId);
        map.put("source", source.toMap());
        if (!Strings.isNullOrEmpty(pyloFieldName)) {
            map.put("pyloFieldName", pyloFieldName);
        }
        map.put("isIncrementalExecutionEnabled", incrementalExecutionEnabled);
        if (target != null) {
            map.put("target", target.toMap());
        }
        if (format != null) {
            map.put("format", format.name());
        }
        if(dataMaskingUnit != null){
            map.put("dmUnit", dataMaskingUnit.toMap());
        }
        // Save invalid path to be set after deserialization
        if (target != null && !target.isValid()) {
            // fromMap uses this raw path to restore the target as invalid after the subclass has
            // rebuilt it from its own map.
            map.put("invalidPath", target.getRawPath());
        }
        return map;
    }

    /**
     * Reads a map written by toMap. If the version is missing or differs from VERSION, the unit
     * gets a random id, the inactive flag and no display name, but its source, target and format
     * are still read. For example, {version: 1, id: null} also gets a random id.
     */
    public static ExportUnit fromMap(Map map) {
        // Generate a dummy ID for old objects
        UUID unitId;
        boolean incrementalExecutionEnabled = false;
        String pyloFieldName;
        if (!map.containsKey("version") || (Integer)map.get("version") != VERSION) {
            unitId = UUID.randomUUID();
            pyloFieldName = null;
        } else {
            if (!map.containsKey("id")) {
                unitId = UUID.randomUUID();
            } else {
                unitId = (UUID)map.get("id");
                if (unitId == null) {
                    unitId = UUID.randomUUID();
                }
            }
            if (map.containsKey("isIncrementalExecutionEnabled")) {
                incrementalExecutionEnabled = (Boolean)map.get("isIncrementalExecutionEnabled");
            }
            if (map.containsKey("pyloFieldName")) {
                pyloFieldName = (String)map.get("pyloFieldName");
            } else {
                pyloFieldName = null;
            }
        }

        Map sourceMap = (Map)map.get("source");
        // The stored type name chooses the reader: SourceFactory for types that cannot be saved,
        // and DatabaseSource for all others.
        SourceType sourceType = SourceType.valueOf((String)sourceMap.get("type"));
        ExportSource source;

        if(sourceType.isNotSaveable()) {
            source = SourceFactory.fromMap(sourceType, sourceMap);
        }
        else {
            source = DatabaseSource.fromMap(sourceType, sourceMap);
        }
        ExportTarget target = ExportTarget.fromMap((Map)map.get("target"));
        // Enum valueOf throws on a missing or unknown format name, so such a map fails here and
        // never reaches the default branch.
        ExportFormat format = ExportFormat.valueOf((String)map.get("format"));

        ExportUnit result = null;
        switch (format) {
            case SQL:
                result = SqlExportUnit.fromMap(unitId, source, target, incrementalExecutionEnabled, pyloFieldName, map);
                break;
            case CSV:
                result = CsvExportUnit.fromMap(unitId, source, target, incrementalExecutionEnabled, pyloFieldName, map);
                break;
            case MONGODUMP:
                // A mongodump unit is rebuilt without the incremental flag or display name read
                // above.
                result = MongoDumpExportUnit.fromMap(unitId, source, target, map);
                break;
            case COLLECTION:
                result = CollectionExportUnit.fromMap(unitId, source, target, incrementalExecutionEnabled, pyloFieldName, map);
                break;
            case JSON:
                result = JsonExportUnit.fromMap(unitId, source, target, incrementalExecutionEnabled, pyloFieldName, map);
                break;
            default:
                throw new IllegalStateException();
        }
        String invalidPath = (String)map.get("invalidPath");
        // This runs after the subclass is built, so it overrides the validity and path of the
        // target that ExportTarget.fromMap produced.
        if (invalidPath != null) {
            result.getTarget().setValid(false);
            result.getTarget().setPath(invalidPath);
        }
        Object dmUnitObject = map.get("dmUnit");
        if(dmUnitObject!=null){
            Map dmUnitObj = (Map)dmUnitObject;
            // The masking unit is rebuilt with its saved id and the current source's connection.
            // It replaces the fresh unit that the subclass constructor created.
            MaskingUnitFactory dmUnitFactory = new MaskingUnitFactory((UUID)dmUnitObj.get("id"));
            dmUnitFactory.setConnectionId(source.getConnectionId());
            result.dataMaskingUnit = MaskingUnit.fromMap(dmUnitFactory, dmUnitObj);
        }

        return result;
    }

    /**
     * Equality and hashCode use only source, target and format, so units that differ in id,
     * display name or active flag are equal and hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ExportUnit that = (ExportUnit) o;
        return Objects.equals(source, that.source)
                && Objects.equals(target, that.target)
                && format == that.format;
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, target, format);
    }
    /**
     *
     * @return whether the source is read only
     */
    public boolean isSourceReadOnly(){
        return source.isReadOnly();
    }

    /**
     * Returns a label with a descriptive text string that is suitable for displaying
     * in the UI.
     *
     * @return the user friendly label.
     */
    public String getLabel() {
        // Each side falls back to "unspecified" and is cut at 75 characters, giving for example
        // "orders → unspecified" for a unit with no target.
        String sourceName = getSource() == null ? "unspecified" : getSource().getName();
        String targetName = getTarget() == null ? "unspecified" : getTarget().getName();
        return TextUtils2.truncate(sourceName, 75)
                + " \u2192 "
                + TextUtils2.truncate(targetName, 75);
    }

    /**
     * Get the feature flags that are required by this export unit.
     *
     * @return the set of LicenseFeatures that must be enabled for this unit.
     */
    public Set getFeatureFlags() {
        // Only SQL export needs a licensed feature; every other format returns an empty, immutable
        // set.
        if (this.format.equals(ExportFormat.SQL)) {
            return Set.of(LicenseFeature.SQL_EXPORT);
        } else {
            return Set.of();
        }
    }

    /**
     * Returns the first 5 records or less in this export unit.
     *
     * @param settings export settings used during the export.
     *
     * @return list of strings representing the preview
     */
    public List generatePreview(ExportSettings settings) {
        List preview = new ArrayList<>();
        try {
            // Open a separate connection handle for the preview
            ClientConnection sourceHandle = null;
            // Only a database source gets its own connection handle with default client options;
            // other sources pass a null handle to the preview factory.
            if (source instanceof DatabaseSource) {
                sourceHandle = ClientConnections.open(ConnectionManager.getInstance().getConnection(source.getConnectionId()),
                    MongoClientOptions.builder().build());
            }
            List contexts =
                source.createPreviewCursors(
                    ExportContextFactory.forPreview(sourceHandle,
                        settings.sourceOptions, settings.targetOptions,
                        incrementalExecutionEnabled,
                        pyloFieldName,
                        SettingsProvider.getInstance().getUnitSettings(unitId)));
            /* only enough records for the preview are required,
               reading stops once 5 records have been collected.
             */
            boolean previewReady = false;
            // Contexts are read in order until 5 records are collected, and each opened context is
            // closed before the next. For example, contexts holding 3 and 4 records yield 3 from
            // the first and 2 from the second, and then the loop stops.
            for(Object contextObject : contexts) {
                CursorContext context = (CursorContext) contextObject;
                context.open();
                CursorReader reader = context.getReader();
                while (reader.hasNext() && !previewReady) {
                    preview.add(reader.next());
                    previewReady = preview.size() >= 5;
                }
                context.close();
                if(previewReady){
                    break;
                }
            }
        } catch (Exception ex) {
            // Any failure is logged and the records collected so far are returned, possibly an
            // empty list.
            Logger.error(ex, "Failed to generate preview: ");
        }
        return preview;
    }


    public List execute(ClientConnection connectionHandle,
                        ExportSettings settings,
                        boolean jobContext,
                        boolean useLocales) throws Exception {

        // Masking is requested only when it is allowed, the call comes from a job, and masking in
        // jobs is enabled. The returned entries are CursorContext objects, which createSources
        // relies on.
        return source.createExportCursors(ExportContextFactory.forExport(
            connectionHandle,
            settings.sourceOptions,
            settings.targetOptions,
            JobSupport.isDataMaskingAllowed() && jobContext && JobSupport.isMaskingInJobsEnabled(),
            useLocales,
            incrementalExecutionEnabled,
            pyloFieldName,
            SettingsProvider.getInstance().getUnitSettings(unitId)
        ));
    }

    public MaskingFilters getMaskingFilters() {
        return this.maskingFilters;
    }

    public void setMaskingFilters(MaskingFilters maskingFilters) {
        this.maskingFilters = maskingFilters;
    }

    public MaskingUnit getDataMaskingUnit() {
        return dataMaskingUnit;
    }

    public void addMaskingRule(SourceCollection collection) {
        // Replaces the masking unit's current view with one built for the collection instead of
        // adding to it, so dataMaskingUnit must already exist.
        MaskedFieldsView view = new MaskedFieldsView(collection);
        dataMaskingUnit.setMaskedFieldsView(view);
    }

    public void addPathListener(Consumer listener) {
        pathListeners.add(listener);
    }

    public Path resolvePath(Path p) {
        // Listeners receive the resolved path, not the one passed in, before it is returned.
        p = PathResolver.resolve(p);
        notifyPathListeners(p);
        return p;
    }

    public void notifyPathListeners(Path path) {
        pathListeners.forEach(x -> ((Consumer) x).accept(path.toString()));
    }

    /**
     * The unit's documents, one source per collection it reads, each with the collection's full
     * name where the unit reads several (an empty name where it reads one).
     */
    public List<Pair<String, DocumentSource>> createSources(ClientConnection connection, ExportSettings settings,
                                                          boolean masked, boolean jobContext) throws Exception {
        List<Pair<String, DocumentSource>> sources = new ArrayList<>();
        // Locales are always off here, and each context supplies both the name and the
        // DocumentSource in its pair.
        for (Object context : execute(connection, settings, jobContext, false)) {
            sources.add(new Pair<>(((CursorContext) context).getName(), (CursorContext) context));
        }
        return sources;
    }

    /**
     * A unit whose source can no longer be read is left out of a run.
     */
    public boolean isSkipped() {
        return isSourceReadOnly();
    }

    /**
     * Makes the folder the unit writes one file per collection into.
     */
    public void clearPath(Path folder) throws IOException {
        // Creates any missing parent folders and does nothing when the folder already exists as a
        // directory.
        Files.createDirectories(folder);
    }

    /**
     * The sink, masking each document by the unit's rules where masking is allowed.
     */
    protected DocumentSink withMasking(DocumentSink sink) {
        // Wraps the sink only when a masked-field view exists with at least one field and masking
        // is allowed; otherwise the sink is returned unchanged. The preview context in
        // FormattedExportUnit does not require a nonzero field count.
        if (dataMaskingUnit != null && dataMaskingUnit.getMaskedFieldsView() != null
                && dataMaskingUnit.getMaskedFieldsView().getMaskedFieldCount() > 0 && JobSupport.isDataMaskingAllowed()) {
            return new MaskingSink(new MaskingContext(sink, dataMaskingUnit.getMaskedFieldsView().getMaskedFields(), null));
        }
        return sink;
    }
}
