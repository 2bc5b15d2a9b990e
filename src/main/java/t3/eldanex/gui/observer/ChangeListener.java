package t3.eldanex.gui.observer;

/**
 * Told when something it watches has changed: a masking node, a masking unit, ...
 */
public interface ChangeListener {

    /**
     * May be called off the UI thread, which UnitTabListener allows for.
     */
    void onChanged(Object source);
}
