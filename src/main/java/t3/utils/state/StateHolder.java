package t3.utils.state;

import java.util.Map;

import t3.utils.PropertyMap;

/**
 * The saved state of one object: its values, the type it restores, and the version it was
 * written with. StateManager saves holders to the settings folder and reads them back.
 */
public abstract class StateHolder extends PropertyMap {

    private static final long serialVersionUID = 1L;

    /** The version read from the file; 0 for a state built in this run. */
    transient int savedVersion;

    public StateHolder() {
    }

    /**
     * StateManager builds holders through this constructor when a class has it; otherwise it uses
     * the empty one and putAll.
     */
    public StateHolder(Map<String, ?> values) {
        super(values);
    }

    /**
     * The key the state is saved under; a restoring class finds its state by its simple name.
     */
    public abstract String getType();

    /**
     * The version this class writes; raise it when the saved keys change.
     */
    public int getCurrentVersion() {
        return 1;
    }

    /**
     * The version the state was written with.
     */
    public int getVersion() {
        // A state built in this run reports the current version, and one read from a file reports
        // the version stored. For example, a state saved at 1 under current version 2 reports 1,
        // so old keys can be converted.
        return savedVersion != 0 ? savedVersion : getCurrentVersion();
    }

    public Object getValue(String key) {
        return get(key);
    }

    public void setValue(String key, Object value) {
        put(key, value);
    }

    /**
     * Rebuilds the object from this state; null when this state rebuilds nothing.
     */
    public Stateful restore(StateReader reader) {
        return null;
    }
}
