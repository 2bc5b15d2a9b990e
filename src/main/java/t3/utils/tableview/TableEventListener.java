package t3.utils.tableview;

import org.eclipse.swt.events.KeyEvent;

/**
 * Told of key presses in a table and of new content.
 */
public interface TableEventListener {

    /**
     * Called for every key press, before onEnter when the key is Enter.
     */
    default void keyPressed(KeyEvent event) {
    }

    /**
     * Enter, or a left/right arrow, in the table.
     */
    default void onEnter() {
    }

    /**
     * New items or columns are shown.
     */
    default void onLoaded() {
    }
}
