/*
 * One row of the import table: a fixed source location, an editable target database, collection
 * and insertion mode, and a data masking unit whose target follows the database and collection.
 * toMap and fromMap turn an entry into a plain map for saved state and back.
 */
package t3.utils.export.collectionimport;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTarget;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnitFactory;
import t3.utils.export.DataLocation;
import t3.utils.export.InsertionMode;

public class ImportEntry {

    private final DataLocation source;
    private String database;
    private String collection;
    private InsertionMode insertionMode;
    private MaskingUnit dataMasking;

    ImportEntry(DataLocation source, String database, String collection, InsertionMode insertionMode) {

        this.source = source;
        this.database = database;
        this.collection = collection;
        this.insertionMode = insertionMode;

        // Each new entry starts with its own masking unit, built with empty strings and aimed at
        // the given database and collection.
        this.dataMasking = MaskingUnit.create(new MaskingUnitFactory(), "", "");
        this.dataMasking.setTarget(new MaskingTarget(database, collection));
    }

    public DataLocation getSource() {
        return source;
    }

    public String getDatabase() {
        return database;
    }

    /**
     * The masking target is rebuilt on each change.
     */
    public void setDatabase(String database) {
        this.database = database;
        this.dataMasking.setTarget(new MaskingTarget(database, collection));
    }

    public String getCollection() {
        return collection;
    }

    /**
     * Like setDatabase, this pairs the new collection with the current database in a fresh masking
     * target.
     */
    public void setCollection(String collection) {
        this.collection = collection;
        this.dataMasking.setTarget(new MaskingTarget(database, collection));
    }

    public MaskingUnit getDataMasking() {
        return dataMasking;
    }

    /**
     * Swaps in another unit without setting its target, and returns this so calls can chain.
     */
    public ImportEntry setDataMasking(MaskingUnit dataMasking) {
        this.dataMasking = dataMasking;
        return this;
    }

    public InsertionMode getInsertionMode() {
        return insertionMode;
    }

    public void setInsertionMode(InsertionMode insertionMode) {
        this.insertionMode = insertionMode;
    }

    /**
     * The keys are source, database, collection, insertionMode (the enum constant's name) and
     * dmUnit, and fromMap reads the same keys back.
     */
    Map toMap() {

        Map map = new HashMap();
        map.put("source", DataLocation.toMap(source));
        map.put("database", database);
        map.put("collection", collection);
        map.put("insertionMode", insertionMode.name());
        map.put("dmUnit", dataMasking.toMap());

        return map;
    }

    static ImportEntry fromMap(Map map) {

        DataLocation source = DataLocation.fromMap((Map) map.get("source"));
        // A missing database or collection becomes an empty string, not null.
        String database = Strings.nullToEmpty((String) map.get("database"));
        String collection = Strings.nullToEmpty((String) map.get("collection"));
        InsertionMode insertionMode = InsertionMode.OVERWRITE_EXISTING;

        MaskingUnit dataMasking;
        {
            // Any exception while restoring the unit leaves dataMasking null, so the entry keeps
            // the fresh unit that its constructor builds.
            try {
                dataMasking = MaskingUnit.fromMap(new MaskingUnitFactory(), (Map<String, Object>) map.get("dmUnit"));
            }
            catch (Exception e) {
                dataMasking = null;
            }
        }
        // Without this key the mode stays OVERWRITE_EXISTING; a saved name that matches no
        // constant makes valueOf throw.
        if (map.get("insertionMode") != null) {
            insertionMode = InsertionMode.valueOf((String) map.get("insertionMode"));
        }

        ImportEntry entry = new ImportEntry(source, database, collection, insertionMode);

        if (dataMasking != null) {
            entry.setDataMasking(dataMasking);
        }
        return entry;
    }
}
