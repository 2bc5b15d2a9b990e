package t3.utils.export.imports;

/**
 * One unit of an import job: what it reads (in the subclass) and the collection it writes.
 */
public abstract class ExportSpec {

    private ExportSource targetSpec;

    protected ExportSpec(ExportSource targetSpec) {
        this.targetSpec = targetSpec;
    }

    public ExportSource getTargetSpec() {
        return targetSpec;
    }

    public void setTargetSpec(ExportSource targetSpec) {
        this.targetSpec = targetSpec;
    }
}
