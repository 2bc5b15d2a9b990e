package t3.utils.table;

/**
 * Told when a grid column is resized or its header is clicked.
 */
public interface ColumnListener {

    /**
     * Both methods do nothing by default, so a listener overrides only the event it needs.
     */
    default void columnResized() {
    }

    default void columnSelected() {
    }
}
