package t3.utils.table;

/**
 * Told when a grid's saved column state changes.
 */
public interface StateChangeListener {

    /**
     * Has no arguments, so the listener reads the new state itself.
     */
    void stateChanged();
}
