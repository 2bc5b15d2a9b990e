package t3.utils.tableview;

/**
 * Told of what happens to a column.
 */
public interface ColumnEvents {

    /**
     * The column header was clicked (without Ctrl).
     */
    void onSelected();
}
