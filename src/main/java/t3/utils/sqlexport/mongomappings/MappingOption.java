package t3.utils.sqlexport.mongomappings;

/**
 * How a mapping places embedded documents: in a table of their own that the parent row links to
 * by a column holding the document row's key.
 */
public enum MappingOption {
    /**
     * Without this option an embedded document's row holds its parent row's key instead.
     */
    LINK_OBJECTS_ON_PARENT
}
