package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bson.Document;

import com.mongodb.client.MongoCollection;

import t3.eldanex.gui.observer.ChangeListener;
import t3.jobs.JobSupport;
import t3.utils.connman.Connection;
import t3.utils.conversion.DocumentConverter;

/**
 * The masking of one collection: its source, where the masked documents go, and its field tree
 * (null until a sample of the collection has been read). Listeners hear of every change of it.
 */
public class MaskingUnit implements ChangeListener {

    private final MaskingUnitFactory factory;
    private final String databaseName;
    private final String collectionName;
    private MaskingTarget target;
    private MaskedFieldsView maskedFieldsView;
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

    private MaskingUnit(MaskingUnitFactory factory, String databaseName, String collectionName) {
        this.factory = factory;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    /** A unit of the factory's configuration for the source collection. */
    public static MaskingUnit create(MaskingUnitFactory factory, String databaseName, String collectionName) {
        MaskingUnit unit = new MaskingUnit(factory, databaseName, collectionName);
        // Every unit made here joins the factory's list, so fromMap needs no separate add, and
        // creating the same collection twice gives two units.
        factory.getUnits().add(unit);
        return unit;
    }

    public MaskingUnitFactory getFactory() {
        return factory;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public MaskingTarget getTarget() {
        return target;
    }

    public void setTarget(MaskingTarget target) {
        this.target = target;
    }

    public MaskedFieldsView getMaskedFieldsView() {
        return maskedFieldsView;
    }

    public void setMaskedFieldsView(MaskedFieldsView maskedFieldsView) {
        // Stop listening to the old view so its later changes no longer reach this unit's
        // listeners.
        if (this.maskedFieldsView != null) {
            this.maskedFieldsView.removeListener(this);
        }
        this.maskedFieldsView = maskedFieldsView;
        if (maskedFieldsView != null) {
            maskedFieldsView.addListener(this);
        }
        // Listeners hear of every replacement, including a reset to null.
        onChanged(this);
    }

    /** Drops the field tree, as when the source changes; the next sample builds it again. */
    public void reset() {
        setMaskedFieldsView(null);
    }

    public void addListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onChanged(Object source) {
        // Listeners always get the unit, not the view that changed. The copy-on-write list lets a
        // listener add or remove listeners during this loop.
        listeners.forEach(listener -> listener.onChanged(this));
    }

    /**
     * Reads the source collection, masks each document by the rules and writes it to the target,
     * on the connection; while masking is only evaluated, the first MASKING_SAMPLE_SIZE documents.
     * What it does goes to the run log of a logged run ({@link ActionLogger}).
     */
    public void run(Connection connection) {
        // The target must be set before a run; a null target fails here, before the try, so it is
        // not logged as a masking failure.
        ActionLogger.addInfoText("Masking " + databaseName + "." + collectionName + " into "
            + target.getDatabaseName() + "." + target.getCollectionName());
        try {
            // Without a field tree the rules are empty and documents are written as the context
            // masks them with no rules.
            List<MaskingNode> rules = maskedFieldsView == null ? List.of() : maskedFieldsView.getMaskedFields();
            MongoCollection<Document> targetCollection = connection.getDatabase(target.getDatabaseName()).getCollection(target.getCollectionName());
            MaskingContext context = new MaskingContext(targetCollection, rules, null);
            int count = 0;
            // A limit of 0 means no limit to the MongoDB driver, so an unlimited run reads every
            // document.
            int limit = JobSupport.isMaskingSampleLimited() ? JobSupport.MASKING_SAMPLE_SIZE : 0;
            for (Document document : connection.getDatabase(databaseName).getCollection(collectionName).find().limit(limit)) {
                // One insert per document: a failure part-way leaves the documents already
                // inserted in the target.
                targetCollection.insertOne(DocumentConverter.convert(context.mask(DocumentConverter.convert(document))));
                count++;
            }
            // Reached only when every document was written.
            ActionLogger.addInfoText(count + " documents masked");
        } catch (RuntimeException e) {
            ActionLogger.addErrorText("Masking failed: " + e.getMessage());
        }
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        // This is the factory's id, shared by all its units; fromMap does not read it back.
        map.put("id", factory.getId());
        map.put("database", databaseName);
        map.put("collection", collectionName);
        // Without a target both keys are absent, which fromMap checks through "targetDatabase".
        if (target != null) {
            map.put("targetDatabase", target.getDatabaseName());
            map.put("targetCollection", target.getCollectionName());
        }
        if (maskedFieldsView != null) {
            map.put("fields", maskedFieldsView.toMap());
        }
        return map;
    }

    /** Reads a unit that {@link #toMap()} wrote into the factory's configuration. */
    public static MaskingUnit fromMap(MaskingUnitFactory factory, Map source) {
        MaskingUnit unit = create(factory, (String) source.get("database"), (String) source.get("collection"));
        if (source.containsKey("targetDatabase")) {
            unit.setTarget(new MaskingTarget((String) source.get("targetDatabase"), (String) source.get("targetCollection")));
        }
        if (source.get("fields") != null) {
            unit.setMaskedFieldsView(MaskedFieldsView.fromMap((Map) source.get("fields")));
        }
        return unit;
    }
}
