package t3.utils.tableview;

/**
 * The item and column under a mouse position.
 */
public final class ItemHit {

    public final Object item;
    /**
     * The column as its spec, not as an SWT widget.
     */
    public final ColumnSpec column;

    public ItemHit(Object item, ColumnSpec column) {
        this.item = item;
        this.column = column;
    }
}
