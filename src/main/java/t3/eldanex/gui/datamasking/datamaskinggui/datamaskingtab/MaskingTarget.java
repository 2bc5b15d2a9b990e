package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Where a masking unit writes the masked documents: a database and a collection.
 */
public class MaskingTarget {

    private final String databaseName;
    private final String collectionName;

    /**
     * Neither name is checked here; a unit's run uses both as given to open the target database
     * and collection.
     */
    public MaskingTarget(String databaseName, String collectionName) {
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }
}
