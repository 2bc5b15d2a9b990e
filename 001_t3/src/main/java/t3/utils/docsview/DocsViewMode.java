package t3.utils.docsview;

/**
 * How a documents view shows its documents: as a grid of fields, or one document at a time.
 */
public enum DocsViewMode {
    GRID,
    DOCUMENT;

    public boolean isGridMode() {
        return this == GRID;
    }

    public boolean isDocumentMode() {
        return this == DOCUMENT;
    }
}
