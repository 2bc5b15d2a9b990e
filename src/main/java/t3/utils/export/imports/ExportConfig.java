package t3.utils.export.imports;

/**
 * Imports the documents of one collection into another.
 */
public class ExportConfig extends ExportSpec {

    /**
     * The collection the documents are read from; the copy keeps the same object.
     */
    private final ExportTarget collectionSource;

    public ExportConfig(ExportTarget collectionSource, ExportSource target) {
        super(target);
        this.collectionSource = collectionSource;
    }

    /**
     * ExportSpec.fromMap knows no kind for this class and would throw, so copy builds the unit
     * directly.
     */
    @Override
    public ExportConfig copy() {
        // the tab's target is live (its masking unit holds the tab's views): the copy gets its own, as the other units' copies do
        return new ExportConfig(collectionSource, ExportSource.fromMap(getTargetSpec().toMap()));
    }

    public ExportTarget getCollectionSource() {
        return collectionSource;
    }
}
