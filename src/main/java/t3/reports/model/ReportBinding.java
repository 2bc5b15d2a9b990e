package t3.reports.model;

import t3.reports.ReportSpec;

/**
 * A report to open: its spec and its content (the query of the documents it shows).
 */
public class ReportBinding {

    private final ReportSpec spec;
    /**
     * Untyped, so consumers cast it themselves.
     */
    private final Object content;

    public ReportBinding(final ReportSpec spec, final Object content) {
        this.spec = spec;
        this.content = content;
    }

    public ReportSpec getSpec() {
        return spec;
    }

    public String getDatabaseName() {
        // Delegates to the spec, so a null spec throws NullPointerException here.
        return spec.getDatabaseName();
    }

    public String getCollectionName() {
        return spec.getCollectionName();
    }

    public Object getContent() {
        return content;
    }
}
