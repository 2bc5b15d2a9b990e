package t3.utils.docsview;

/**
 * How a documents view shows its documents: as a grid of fields, or whole documents (a tree of their fields, or
 * their JSON text).
 */
public enum DocsViewMode {
    GRID,
    DOCUMENT,
    JSON;

    public boolean isGridMode() {
        return this == GRID;
    }

    /**
     * DOCUMENT and JSON both count as document mode.
     */
    public boolean isDocumentMode() {
        return this != GRID;
    }
}
