package t3.utils.query;

/**
 * A tab that runs a query on a collection. The main window only looks for it among the open tabs by its type and
 * carries its filter and projection over into a schema report.
 */
public interface QueryTab {

    /**
     * The filter text carried into the schema report.
     */
    String getQuery();

    String getProjection();
}
