package t3.utils.export.imports;

/**
 * Imports the documents of one collection into another.
 */
public class ExportConfig extends ExportSpec {

    private final ExportTarget collectionSource;

    public ExportConfig(ExportTarget collectionSource, ExportSource target) {
        super(target);
        this.collectionSource = collectionSource;
    }

    @Override
    public ExportConfig copy() {
        return new ExportConfig(collectionSource, getTargetSpec());
    }

    public ExportTarget getCollectionSource() {
        return collectionSource;
    }
}
