package t3.utils.state;

/**
 * A stateful object restored from a state the caller looked up, with work to do once the
 * restore has finished.
 */
public interface Persistable extends Stateful {

    static Stateful restore(Class<? extends Stateful> type, StateHolder state, StateReader reader) {
        // A null state restores nothing and returns null.
        return state == null ? null : StateManager.getInstance().restore(type, state, reader);
    }

    /**
     * Runs the action when the restore in progress has finished, or now when none is.
     */
    default void afterRestore(Runnable action) {
        StateManager.getInstance().afterRestore(action);
    }
}
