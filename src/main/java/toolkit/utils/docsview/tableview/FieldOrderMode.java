package toolkit.utils.docsview.tableview;

/**
 * How the grid orders the columns that have no priority: by name, or as the fields come in the documents.
 */
public enum FieldOrderMode {
    Alphabetical,
    /**
     * DocsTableView uses this, keeping fields in first-seen document order.
     */
    Original
}
