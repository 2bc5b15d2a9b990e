package t3.utils.state;

/**
 * An object whose state is saved to the settings folder and restored at the next start.
 */
public interface Stateful {

    StateHolder getState();

    /**
     * Saves this object's state from now on, under its state's type.
     */
    default void registerState() {
        StateManager.getInstance().register(this);
    }

    /**
     * Saves the registered states now.
     */
    default void stateChanged() {
        StateManager.getInstance().save();
    }

    /**
     * Hook for an object with stateful children: puts their states into its own.
     */
    default void saveSubordinates(StateHolder state) {
    }

    /**
     * Hook for an object with stateful children: restores them from its own state.
     */
    default void restoreSubordinates() {
    }

    /**
     * Rebuilds an instance of the type from the state saved under its simple name, or returns
     * null when none was saved.
     */
    static Stateful restoreInstance(Class<? extends Stateful> type, StateReader reader) {
        StateHolder state = StateManager.getInstance().getHolder(type.getSimpleName());
        return state == null ? null : StateManager.getInstance().restore(type, state, reader);
    }
}
